package com.privitia.expresstrade;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.privitia.expresstrade.utils.SharedPreferencesUtils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start share: work runs on plain threads and comes back through Handlers,
 * so the main looper is idled until what is awaited shows, and next screens are built from the
 * intents the app starts. The server replacement runs around each test, where the app's setting
 * server_url points.
 */
public final class AppTestSupport {
    private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};

    private AppTestSupport() {
    }

    /** Idles the main looper until the condition holds; fails after the time bound. */
    public static void idleUntil(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and builds that one from its intent. */
    public static Activity next(Activity from, long millis) {
        final Intent[] started = new Intent[1];
        idleUntil("a screen started by " + from.getClass().getSimpleName(), millis,
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return build(started[0]);
    }

    /** Builds, starts and shows the activity the intent names. */
    public static Activity build(Intent intent) {
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    /** The activity class the intent names. */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs the account in on a newly registered client, as login leaves the preferences; returns its user token. */
    public static String signIn(StubServer server, Store.Account account) {
        Application app = RuntimeEnvironment.getApplication();
        String clientId = "" + server.store().registerClient().id;
        String token = server.store().issue(account, clientId).value;
        SharedPreferencesUtils.setString(app, "clientId", clientId);
        SharedPreferencesUtils.setString(app, "userToken", token);
        SharedPreferencesUtils.setString(app, "loginStatus", "1");
        return token;
    }

    /** Taps the digits of the pin on the pay-password pad under the root view. */
    public static void enterPin(View root, String pin) {
        for (char digit : pin.toCharArray()) {
            root.findViewById(DIGITS[digit - '0']).performClick();
        }
    }

    /** Turns the phone: the screen is made again from its saved state, its task running as a phone reports it. */
    public static <T extends Activity> T turned(ActivityController<T> screen) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen.get().getComponentName();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return screen.recreate().get();
    }

    /** Drags a finger over the refresh view: down at fromY, then three moves of step each, the last one let go. */
    public static void pull(View refresh, int fromY, int step) {
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresh.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 100, fromY + i * step, 0));
        }
    }

    /** Types the text into the activity's field. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the action and waits for the toast it shows; returns its text. */
    public static String toastAfter(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        idleUntil("a toast", 5000, () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a person sees on the screen, one per line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Starts the server replacement on the port of the app's setting server_url before each test and stops it after. */
    public static final class RunningServer extends ExternalResource {
        private StubServer server;

        @Override
        protected void before() throws Exception {
            server = StubServer.start(new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        }

        @Override
        protected void after() {
            server.stop();
        }

        public StubServer server() {
            return server;
        }
    }
}
