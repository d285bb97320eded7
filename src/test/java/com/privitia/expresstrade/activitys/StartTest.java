/*
 * Runs SplashActivity and GuidePagesActivity under Robolectric against the in-process server,
 * checking which screen each start-up path ends on and what it leaves in the preferences:
 * clientId, the anonymous token, loginStatus and updateTokenInterval. With the guidePages flag
 * unset, a first run opens the guide; the tests that set it see the splash go on to login. Server
 * answers are changed through the store's seed or a route, to cover an offered update and a
 * version reply that arrives after the splash has left. The work ends on other threads and on the
 * main looper, so results are awaited with AppTestSupport.idleUntil.
 */
package com.privitia.expresstrade.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.privitia.expresstrade.AppTestSupport;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.service.UpdateUserTokenService;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import stubserver.Reply;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and the guide pages, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A new rule object for each test, as JUnit makes a new instance per test method.
     */
    @Rule
    public final AppTestSupport.RunningServer running = new AppTestSupport.RunningServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunRegistersGetsAnAnonymousTokenAndOpensTheGuideOnly() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On a run without the guidePages flag, the first screen the splash opens is the guide.
        Activity next = AppTestSupport.next(splash, 10000);
        assertEquals(GuidePagesActivity.class, next.getClass());
        String clientId = SharedPreferencesUtils.getString(app, "clientId", "");
        // Registration must have left a non-empty client id.
        assertTrue(clientId.length() > 0);
        // The anonymous token is stored later than the guide opens, so it is awaited.
        AppTestSupport.idleUntil("the anonymous token", 5000,
                () -> !SharedPreferencesUtils.getString(app, "anonymous", "").isEmpty());
        // The stored anonymous token must be one the server's store accepts.
        assertNotNull(running.server().store().valid(SharedPreferencesUtils.getString(app, "anonymous", "")));
        // "0" is the not-signed-in state, against the "1" that the login tests expect.
        assertEquals("0", SharedPreferencesUtils.getString(app, "loginStatus", ""));
        // Once the interval is stored, the token service is started again to set its alarm.
        assertEquals("1800", SharedPreferencesUtils.getString(app, "updateTokenInterval", ""));
        // The first started service is discarded, so the one checked next is the later start.
        shadowOf(app).getNextStartedService();
        assertEquals(UpdateUserTokenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The second one-second timer must not open another screen.
        long end = System.currentTimeMillis() + 1500;
        AppTestSupport.idleUntil("the timers to pass", 3000, () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aNewerServerVersionOffersTheUpdateAndNoGoesOnToLogin() {
        // Makes the server report versionName 1.0.1, which the splash is expected to treat as
        // newer.
        running.server().store().seed().getAsJsonObject("app").addProperty("versionName", "1.0.1");
        // Skips the guide, so declining the update leads to login.
        SharedPreferencesUtils.setBoolean(app, "guidePages", true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.idleUntil("the update dialog", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新", shadowOf(dialog).getTitle().toString());
        // While the dialog is up, the splash has started no other screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The negative button declines the update.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class, AppTestSupport.next(splash, 3000).getClass());
    }

    @Test
    public void aNewerVersionReportedAfterTheTimerLeftTheScreenShowsNoDialog() {
        SharedPreferencesUtils.setBoolean(app, "guidePages", true);
        // Registered under the same path string the app passes for this GET, trailing '?'
        // included.
        running.server().route("/platform/platformconfig/load-app-startup-args.json?", r -> {
            // Held for 1.5 s, so the answer comes after the splash's timer has already opened
            // login.
            Thread.sleep(1500);
            Map<String, Object> args = new HashMap<>();
            args.put("updateTokenInterval", 1800);
            // Reports version 9.0.0 with an update URL, enough for a dialog had the answer come in
            // time.
            args.put("versionCode", "9.0.0");
            args.put("updateUrl", "http://127.0.0.1/update.apk");
            return Reply.json(args);
        });
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Login opens on the timer, before the delayed answer.
        assertEquals(LoginActivity.class, AppTestSupport.next(splash, 5000).getClass());
        // The version check posts its message before the token is asked for.
        AppTestSupport.idleUntil("the anonymous token", 5000,
                () -> !SharedPreferencesUtils.getString(app, "anonymous", "").isEmpty());
        // Runs whatever the late answer posted, so a dialog would now exist if one were shown.
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theLastGuidePageButtonOpensLogin() {
        Activity guide = Robolectric.buildActivity(GuidePagesActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_activity_guidepages);
        // Four guide pages; the button is reached on the last, index 3.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        ((Button) guide.findViewById(R.id.bt_activity_guide_pasges)).performClick();
        // The click records that the guide was seen, the flag the splash tests set to skip it.
        assertTrue(SharedPreferencesUtils.getBoolean(app, "guidePages", false));
        assertEquals(LoginActivity.class, AppTestSupport.next(guide, 3000).getClass());
    }
}
