/*
 * Robolectric tests that sign accounts in against the stub server and drive settings, the partner
 * application, the partner manager and seller promotion through clicks and typed text.
 * takeTheStore runs before each test and takes the server's store and wallet domain, so tests can
 * create accounts, credit balances and check balances and tokens directly. Results are read from
 * toasts (awaitToast), from the next started activity, and from list adapter counts (rows). A QR
 * scan is simulated by answering the scanner's result intent with content that qrContent decodes
 * from the user's QR picture over HTTP. Some setup skips the screens and goes to the server
 * through post.
 */
package com.privitia.expresstrade.partner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.privitia.expresstrade.AppTestSupport;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.ApplyForAPartnerctivity;
import com.privitia.expresstrade.activitys.LoginActivity;
import com.privitia.expresstrade.activitys.MainActivity;
import com.privitia.expresstrade.activitys.PartenerManagerActivity;
import com.privitia.expresstrade.activitys.SellerPromotionActivity;
import com.privitia.expresstrade.activitys.SettingActivity;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.YUtils;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;

import javax.imageio.ImageIO;

import stubserver.Partners;
import stubserver.Store;
import stubserver.Wallets;

import static android.os.Looper.getMainLooper;
import static com.privitia.expresstrade.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings (login password change, sign out), applying to be a partner, the partner
 * manager and seller promotion, signed in against the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPartnerJobsTest {
    @Rule
    public final AppTestSupport.RunningServer running = new AppTestSupport.RunningServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in takeTheStore, which JUnit runs inside the rule, rather than when the test object is
     * built.
     */
    private Store store;
    private Wallets wallets;

    @Before
    public void takeTheStore() {
        store = running.server().store();
        wallets = store.domain(Wallets.class, s -> null);
    }

    @Test
    public void loginPasswordIsChangedAndSignOutEndsTheSession() {
        // The password is stored the way the client encrypts it, so typing old123 later matches.
        Store.Account account = store.createAccount("13900000021", YUtils.clientEncryptPassword("old123"));
        String token = AppTestSupport.signIn(running.server(), account);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // A wrong current password fails at step two with the matching toast. The next pass leaves
        // the confirmation empty, and that step-two screen is then reused to try a mismatched
        // confirmation and then a matching one.
        Activity second = changeFrom(settings, "wrong1", "new456", "new456");
        awaitToast("原密码错误");
        second = changeFrom(settings, "old123", "new456", "");
        awaitToast("请输入新密码");
        confirm(second, "new457");
        awaitToast("两次输入的密码不一致");
        confirm(second, "new456");
        awaitToast("修改登录密码成功");
        // A successful change starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.btn_fragment_setting_sign_out).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity login = AppTestSupport.next(settings, 5000);
        assertEquals(LoginActivity.class, login.getClass());
        // After sign-out the app must fetch a new anonymous token that the store accepts. It must
        // also set loginStatus to "0" and leave the old token invalid.
        AppTestSupport.idleUntil("a new anonymous token", 5000,
                () -> store.valid(SharedPreferencesUtils.getString(app, "anonymous", "")) != null);
        assertEquals("0", SharedPreferencesUtils.getString(app, "loginStatus", ""));
        assertNull(store.valid(token));

        // Once the password is changed, the old one is refused and the new one logs in.
        logIn(login, "old123");
        awaitToast("账号或密码错误");
        logIn(login, "new456");
        awaitToast("登入成功");
    }

    @Test
    public void aPartnerIsMadeWithADepositFromTheWallet() {
        Store.Account account = store.createAccount("13900000022", "HASHED");
        AppTestSupport.signIn(running.server(), account);
        // 1200 is credited, so the balance shows as 1200.00.
        wallets.add(account, new BigDecimal("1200"), "充值");
        Activity apply = Robolectric.buildActivity(ApplyForAPartnerctivity.class).setup().get();
        AppTestSupport.idleUntil("the deposits", 5000, () -> AppTestSupport.texts(apply).contains("金牌代理(10000)"));
        assertTrue(AppTestSupport.texts(apply).contains("1200.00"));

        // Submitting before accepting the agreement is refused with a toast.
        apply.findViewById(R.id.btn_fragment_apply_for_a_partener_commit).performClick();
        awaitToast("同意用户协议后方可申请合伙人！");
        apply.findViewById(R.id.cb_fragment_apply_for_a_partener_protocol).performClick();
        // The gold option costs 10000, more than the 1200 balance, so it is refused. The general
        // option then succeeds and leaves 200, which means its deposit took 1000.
        apply.findViewById(R.id.ll_fragment_apply_for_a_partener_gold_agent).performClick();
        apply.findViewById(R.id.btn_fragment_apply_for_a_partener_commit).performClick();
        awaitToast("余额不足，请先进行充值！");
        apply.findViewById(R.id.ll_fragment_apply_for_a_partener_general_agent).performClick();
        apply.findViewById(R.id.btn_fragment_apply_for_a_partener_commit).performClick();
        awaitToast("申请已提交");
        assertEquals("等待审核", ((TextView) apply.findViewById(R.id.btn_fragment_apply_for_a_partener_commit)).getText().toString());
        assertEquals(0, new BigDecimal("200").compareTo(wallets.of(account).balance));
    }

    @Test
    public void theApplyScreenWithoutItsDataSendsNothingAndKeepsOneFormWhenRecreated() {
        AppTestSupport.signIn(running.server(), store.createAccount("13900000026", "HASHED"));
        // Signed out elsewhere, so the screen's read is refused and its data never comes.
        store.signOut(SharedPreferencesUtils.getString(app, "clientId", ""));
        ActivityController<ApplyForAPartnerctivity> controller = Robolectric.buildActivity(ApplyForAPartnerctivity.class).setup();
        Activity apply = controller.get();
        apply.findViewById(R.id.cb_fragment_apply_for_a_partener_protocol).performClick();
        apply.findViewById(R.id.btn_fragment_apply_for_a_partener_commit).performClick();
        // With no data loaded, submitting sends nothing and the button stays enabled.
        assertTrue(apply.findViewById(R.id.btn_fragment_apply_for_a_partener_commit).isEnabled());

        // The activity that AppTestSupport.turned returns must hold exactly one fragment, so
        // recreating it does not stack a second form.
        assertEquals(1, AppTestSupport.turned(controller).getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void partnerManagerBindsAScannedUserListsItsEntriesAndExtractsThem() throws Exception {
        Store.Account account = store.createAccount("13900000023", "HASHED");
        String token = AppTestSupport.signIn(running.server(), account);
        wallets.add(account, new BigDecimal("1000"), "充值");
        // The level-1 application goes straight to the server with 1000 credited, so the manager
        // screen opens as an existing partner.
        assertEquals(0, post(token, "/identity/userpromoter/promoter-apply.action", "level=1").get("code").getAsInt());
        Store.Account user = store.createAccount("13900000024", "HASHED");
        // A token issued for the second user opens that user's home summary, and the QR text is
        // read from the summary's picture.
        String content = qrContent(store.issue(user, null).value);

        Activity manager = AppTestSupport.turned(Robolectric.buildActivity(PartenerManagerActivity.class).setup());
        AppTestSupport.idleUntil("the summary", 5000, () -> AppTestSupport.texts(manager).contains("普通加盟商"));
        // The content frame holds exactly one child after the screen is recreated.
        assertEquals(1, ((ViewGroup) manager.findViewById(R.id.fl_activity_partener_manager_content)).getChildCount());
        // Content that names no user is refused as an invalid QR code.
        scan(manager, R.id.tv_fragment_partener_manager_scan_code_bind_news_user, "not-a-user");
        awaitToast("无效的二维码");
        scan(manager, R.id.tv_fragment_partener_manager_scan_code_bind_news_user, content);
        TextView bound = manager.findViewById(R.id.tv_fragment_partener_manager_subordinate_user);
        AppTestSupport.idleUntil("one bound user", 5000, () -> "1".equals(bound.getText().toString()));

        Partners partners = store.domain(Partners.class, s -> null);
        // Twenty recharges by the bound user add commission entries. Extracting them brings the
        // wallet to 100 and the remaining amount to 0.000.
        for (int i = 0; i < 20; i++) {
            partners.recharged(user, new BigDecimal("100"));
        }
        manager.findViewById(R.id.tv_fragment_partener_manager_extraction_amount).performClick();
        awaitToast("提取成功");
        ListView entries = manager.findViewById(R.id.lv_partener_manager_money);
        // The first page lists 20 entries.
        AppTestSupport.idleUntil("a page of entries", 5000, () -> rows(entries) == 20);
        assertEquals("0.000", ((TextView) manager.findViewById(R.id.tv_fragment_partener_manager_residual_amount)).getText().toString());
        assertEquals(0, new BigDecimal("100").compareTo(wallets.of(account).balance));
        // A quick second tap asks for the same page, which is listed once.
        manager.findViewById(R.id.tv_partener_manager_more).performClick();
        manager.findViewById(R.id.tv_partener_manager_more).performClick();
        AppTestSupport.idleUntil("the next page", 5000, () -> rows(entries) == 21);
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(21, rows(entries));
        manager.findViewById(R.id.tv_fragment_partener_manager_extraction_amount).performClick();
        // With the commission already extracted, a second extraction is refused.
        awaitToast("没有可提取的佣金");
    }

    @Test
    public void aSellerBindsAnInvitedUserByScanAndPagesThroughThem() throws Exception {
        // The seller is an account that the store already holds under this number.
        String seller = AppTestSupport.signIn(running.server(), store.account("13800000000"));
        for (int i = 0; i < 20; i++) {
            // Twenty invited users, 13900000110 to 13900000129, are bound straight through the
            // server, so the list opens with a full page.
            String content = qrContent(store.issue(store.createAccount("139000001" + (10 + i), "HASHED"), null).value);
            assertEquals(0, post(seller, "/identity/usersalesman/bind-invited-sociality.action", "content=" + content).get("code").getAsInt());
        }
        // The user 13900000199 stays unbound for the scan below.
        String content = qrContent(store.issue(store.createAccount("13900000199", "HASHED"), null).value);

        Activity promotion = Robolectric.buildActivity(SellerPromotionActivity.class).setup().get();
        ListView invited = promotion.findViewById(R.id.lv_activity_seller_promotion_content);
        AppTestSupport.idleUntil("a page of invited users", 5000, () -> rows(invited) == 20);
        scan(promotion, R.id.tv_right, content);
        awaitToast("绑定成功");
        // After binding, the list still has 20 rows with the new user among them, so it was
        // reloaded from the first page rather than appended to.
        AppTestSupport.idleUntil("the new user on top", 5000,
                () -> rows(invited) == 20 && AppTestSupport.texts(promotion).contains("13900000199"));
        // Scanning the same user again is refused because that user is already bound.
        scan(promotion, R.id.tv_right, content);
        awaitToast("该用户已被绑定");

        // Scrolling to the last row and dragging upward loads more; with 21 users the second page
        // adds one row.
        invited.setSelection(19);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View refresh = promotion.findViewById(R.id.xrefreshview_balance);
        AppTestSupport.pull(refresh, 400, -150);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppTestSupport.idleUntil("the second page", 5000, () -> rows(invited) == 21);
    }

    /** Opens the login-password change from the settings and enters the passwords; returns step two. */
    private Activity changeFrom(Activity settings, String current, String password, String again) {
        settings.findViewById(R.id.ll_fragment_setting_change_login_password).performClick();
        // AppTestSupport.next waits up to 5 s for the activity that the click starts.
        Activity first = AppTestSupport.next(settings, 5000);
        type(first, R.id.ed_activity_modify_pay_password_input_password, current);
        first.findViewById(R.id.btn_activity_modify_pay_password_next).performClick();
        Activity second = AppTestSupport.next(first, 5000);
        type(second, R.id.ed_activity_modify_pay_two_password_input_new_password_one, password);
        confirm(second, again);
        return second;
    }

    /** Enters the new password again on step two and submits. */
    private static void confirm(Activity second, String again) {
        type(second, R.id.ed_activity_modify_pay_two_password_input_new_password, again);
        second.findViewById(R.id.btn_activity_modify_pay_two_password_next).performClick();
    }

    private void logIn(Activity login, String password) {
        type(login, R.id.et_login_username, "13900000021");
        type(login, R.id.et_login_password, password);
        login.findViewById(R.id.btn_login_login).performClick();
    }

    /** Taps the scan control, and the scanner returns the content as if read from a QR code. */
    private static void scan(Activity activity, int control, String content) {
        activity.findViewById(control).performClick();
        // The scan control must start the capture screen for a result.
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // Delivers the content under the "result" extra, the way the capture screen returns a read
        // code.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", content));
    }

    private static void awaitToast(String text) {
        AppTestSupport.idleUntil("the toast " + text, 5000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int rows(ListView list) {
        // Before data arrives there is no adapter, which counts as 0 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The text of the user's QR code, read from the picture that the user's home summary names. */
    private String qrContent(String token) throws Exception {
        // The home summary's "sociality" field names a file under /files/, and that file is the
        // user's QR picture.
        JsonObject home = JsonParser.parseString(read(new URL(base() + "/identity/usercenter/get-user-home.json?userToken=" + token)
                .openStream())).getAsJsonObject();
        // The PURE_BARCODE hint decodes the picture as a bare code with nothing around it.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(
                ImageIO.read(new URL(base() + "/files/" + home.get("sociality").getAsString()))))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private JsonObject post(String token, String path, String form) throws Exception {
        // A plain HTTP POST outside the app, with the token put in front of the given form fields.
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("userToken=" + token + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(read(connection.getInputStream())).getAsJsonObject();
    }

    private String base() {
        // The rule's server listens on the loopback address at the port it reports.
        return "http://127.0.0.1:" + running.server().port();
    }

    private static String read(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes next return the whole stream as one token; an empty stream
            // makes Scanner throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
