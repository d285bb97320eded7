/*
 * Drives the account screens under Robolectric against the in-process stub server that the
 * RunningServer rule supplies. Each test builds a real activity, types into its fields, taps its
 * views and follows the screens they open. It checks both sides: toasts and opened screens in the
 * app, and accounts, tokens and SMS codes in the server's store. assertSignedIn links the two by
 * reading the preferences the app writes on sign-in and matching the stored token against the
 * store. Routes set on the server hold an answer back or replace it, to cover a slow reply and an
 * empty one.
 */
package com.privitia.expresstrade.activitys;

import android.app.Activity;
import android.app.Application;

import com.privitia.expresstrade.AppTestSupport;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.YUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.Reply;
import stubserver.Store;

import static com.privitia.expresstrade.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Sign up, log in and reset of the login password by SMS, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a new rule object of
     * its own.
     */
    @Rule
    public final AppTestSupport.RunningServer running = new AppTestSupport.RunningServer();
    /**
     * The Robolectric application context, which SharedPreferencesUtils reads and writes and which
     * the activities under test also use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signUpWithTheSmsCodeShowsTheAgreementAndSignsIn() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // accept clicks.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_in_sign_new_user).performClick();
        // The screen the tap started is the sign-up screen; its agreement link is tapped next.
        Activity signUp = AppTestSupport.next(login, 5000);
        signUp.findViewById(R.id.tv_in_sgin_xieyi).performClick();
        Activity agreement = AppTestSupport.next(signUp, 5000);
        // Only the agreement's title is looked for among the screen's texts.
        assertTrue(AppTestSupport.texts(agreement).contains("用户注册协议"));

        type(signUp, R.id.et_in_sgin_phone, "13900000001");
        // toastAfter runs the click and returns the toast it led to, which must be the code-sent
        // message.
        assertEquals("验证码发送成功", AppTestSupport.toastAfter(() -> signUp.findViewById(R.id.tv_in_sgin_get_codes).performClick()));
        signUp.findViewById(R.id.btn_in_sgin).performClick();
        // The missing code is refused before any request, so the latest toast can be read without
        // idling.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // The code is read back from the server's record for this number, so the test does not
        // depend on any fixed code.
        type(signUp, R.id.et_in_sgin_codes, running.server().lastSmsCode("13900000001"));
        type(signUp, R.id.et_in_sgin_password, "secret1");
        signUp.findViewById(R.id.btn_in_sgin).performClick();

        // A successful sign-up goes straight to MainActivity, with no separate login step.
        assertEquals(MainActivity.class, AppTestSupport.next(signUp, 5000).getClass());
        Store.Account account = running.server().store().account("13900000001");
        // The server holds the client-side encrypted form of the password, which is what the app
        // sends.
        assertEquals(YUtils.clientEncryptPassword("secret1"), account.password);
        assertSignedIn(account);
    }

    @Test
    public void signUpRequestsLeaveTheScreenFreeWhileTheServerIsSlow() {
        // Built directly, since only the two requests are under test here.
        Activity signUp = Robolectric.buildActivity(InSginActivity.class).setup().get();
        type(signUp, R.id.et_in_sgin_phone, "13900000004");
        // The code request is held back; its success toast must appear only after the release.
        tapWhileTheServerHoldsItsAnswer(signUp, R.id.tv_in_sgin_get_codes, "/identity/user/send-signup-mobile-verify.action", Reply.ok(7), "验证码发送成功");
        type(signUp, R.id.et_in_sgin_codes, "123456");
        type(signUp, R.id.et_in_sgin_password, "secret4");
        // A refusal is used for the submit, so the screen stays put and the refusal text is the
        // toast awaited.
        tapWhileTheServerHoldsItsAnswer(signUp, R.id.btn_in_sgin, "/identity/user/signup.action", Reply.refuse("验证码错误"), "验证码错误");
    }

    /** The tap returns before the server answers the path; the answer's toast is shown once it comes. */
    private void tapWhileTheServerHoldsItsAnswer(Activity activity, int id, String path, Reply reply, String toast) {
        // Counted down only after the tap has returned, so the handler blocks until then, or for 5
        // s at most.
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // The handler runs on another thread than the test, which is why answered is an
        // AtomicBoolean.
        running.server().route(path, r -> {
            release.await(5, TimeUnit.SECONDS);
            answered.set(true);
            return reply;
        });
        activity.findViewById(id).performClick();
        // If the tap made the request on the main thread, performClick would block until the 5 s
        // await ran out, answered would be true and this would fail.
        assertFalse("the tap waited for the server", answered.get());
        // Released only after the check, so the reply cannot have been produced before it.
        release.countDown();
        // The toast is shown from the main looper, so the test idles until the expected text is
        // the latest toast.
        AppTestSupport.idleUntil("the answer", 5000, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInRefusesAnEmptyFieldAndAWrongPasswordThenSignsIn() {
        // Created with the encrypted form, so typing the plain "secret2" matches it.
        Store.Account account = running.server().store().createAccount("13900000002", YUtils.clientEncryptPassword("secret2"));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty the account field is checked first, and the refusal comes with no
        // request.
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_username, "13900000002");
        type(login, R.id.et_login_password, "wrong");
        login.findViewById(R.id.btn_login_login).performClick();
        // The wrong password reaches the server, whose refusal arrives later; hence the wait for
        // the toast.
        AppTestSupport.idleUntil("the server's refusal", 5000, () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.et_login_password, "secret2");
        login.findViewById(R.id.btn_login_login).performClick();
        assertEquals(MainActivity.class, AppTestSupport.next(login, 5000).getClass());
        assertSignedIn(account);
    }

    @Test
    public void anEmptyLoginReplyEndsTheAttemptWithoutACrash() {
        // Status 200 with an empty body, the reply the login code must survive.
        running.server().route("/identity/user/login.action", r -> Reply.status(200, ""));
        // A one-element array, because a lambda cannot assign a local variable but can set an
        // element.
        Throwable[] crash = new Throwable[1];
        // Kept so the finally block can put it back; otherwise later tests would run with this
        // recording handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on another thread reaches this handler rather than failing the test, so it
        // is recorded and asserted below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            type(login, R.id.et_login_username, "13900000005");
            type(login, R.id.et_login_password, "secret5");
            login.findViewById(R.id.btn_login_login).performClick();
            // The password is kept once a reply has come; the reply is read right after.
            AppTestSupport.idleUntil("the reply", 5000, () -> !SharedPreferencesUtils.getString(app, "password", "").isEmpty());
            // About half a second more of idling gives the reading of the empty reply time to run,
            // and to crash if it would.
            long end = System.currentTimeMillis() + 500;
            AppTestSupport.idleUntil("the reply to be read", 2000, () -> System.currentTimeMillis() > end);
            assertNull(crash[0]);
            // loginStatus stays unwritten, so the failed attempt signed nothing in.
            assertEquals("", SharedPreferencesUtils.getString(app, "loginStatus", ""));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void resetBySmsChangesThePasswordThatLogsIn() {
        // The account starts with the password "old"; the reset must replace it.
        Store.Account account = running.server().store().createAccount("13900000003", YUtils.clientEncryptPassword("old"));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_get_back_password).performClick();
        Activity forget = AppTestSupport.next(login, 5000);
        type(forget, R.id.et_forget_phone, "13900000003");
        // The first code request, for the registered number.
        forget.findViewById(R.id.tv_forget_get_codes).performClick();
        // A second tap before the reply, with a number the server sends no code to, leaves the code
        // sent paired with its own number.
        type(forget, R.id.et_forget_phone, "13900000099");
        forget.findViewById(R.id.tv_forget_get_codes).performClick();
        // Both toasts must have been shown, in whatever order the two replies came back.
        AppTestSupport.idleUntil("both replies", 5000, () -> ShadowToast.showedToast("验证码发送成功") && ShadowToast.showedToast("该手机号未注册"));
        // The field still holds the second number, so the next step passing shows the code is
        // checked against the number it was sent to.
        type(forget, R.id.et_forget_codes, running.server().lastSmsCode("13900000003"));
        forget.findViewById(R.id.btn_forget_next).performClick();

        Activity newPassword = AppTestSupport.next(forget, 5000);
        type(newPassword, R.id.et_for_get_two_new_password, "new");
        type(newPassword, R.id.et_for_get_two_new_password_again, "new");
        newPassword.findViewById(R.id.bt_for_get_two_carry_out).performClick();

        assertEquals(MainActivity.class, AppTestSupport.next(newPassword, 5000).getClass());
        // account is the store's own object taken at the start, so its password field shows the
        // change.
        assertEquals(YUtils.clientEncryptPassword("new"), account.password);
        assertSignedIn(account);
    }

    /** Signed in as the account: loginStatus "1", its user token, and its password for the token refresh. */
    private void assertSignedIn(Store.Account account) {
        // "1" marks signed in, where a first run leaves "0".
        assertEquals("1", SharedPreferencesUtils.getString(app, "loginStatus", ""));
        // valid looks the stored token up in the store; assertSame requires it to belong to this
        // very account object.
        assertSame(account, running.server().store().valid(SharedPreferencesUtils.getString(app, "userToken", "")).account);
        // The kept password is the encrypted form, equal to what the store holds.
        assertEquals(account.password, SharedPreferencesUtils.getString(app, "password", ""));
    }
}
