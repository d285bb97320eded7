/*
 * Drives the wallet screens end to end under Robolectric against the in-process server that the
 * RunningServer rule provides. signIn creates and signs in an account, sets its profile's identity
 * and state, and keeps the Wallets domain. The tests seed balances, cards and pay passwords
 * through that domain or the app's API, then read the server-side wallet back to check the result.
 * Each test clicks and types through activities, follows started screens with AppTestSupport.next
 * and waits with idleUntil for asynchronous replies. It then checks toasts, dialogs, list rows and
 * balances. The PayTask and WXAPIFactory stubs answer unpaid unless a test calls answerNextPaid
 * first.
 */
package com.privitia.expresstrade.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.privitia.expresstrade.AppTestSupport;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.BindBackCardActivity;
import com.privitia.expresstrade.activitys.ModifyPayPasswordActivity;
import com.privitia.expresstrade.activitys.ModifyPayPasswordPhoneActivity;
import com.privitia.expresstrade.activitys.RechargeActivity;
import com.privitia.expresstrade.activitys.SettingActivity;
import com.privitia.expresstrade.activitys.WalletActivity;
import com.privitia.expresstrade.activitys.WithdrawActivity;
import com.privitia.expresstrade.api.urlImpl.PaymentApiImpl;
import com.privitia.expresstrade.utils.YUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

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

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import stubserver.Profiles;
import stubserver.Reply;
import stubserver.Store;
import stubserver.Wallets;

import static com.privitia.expresstrade.AppTestSupport.toastAfter;
import static com.privitia.expresstrade.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet: home and settings, balance bill, bank cards, recharge, withdrawal and pay
 * password, signed in as a verified car owner, against the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * The account's mobile; the pay-password test also types it and looks up the server's last SMS
     * code by it.
     */
    private static final String MOBILE = "13900000009";
    @Rule
    public final AppTestSupport.RunningServer running = new AppTestSupport.RunningServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private Store.Account account;
    private Wallets wallets;

    @Before
    public void signIn() {
        Store store = running.server().store();
        // The login password is stored through clientEncryptPassword, the same function the
        // pay-password checks compare against.
        account = store.createAccount(MOBILE, YUtils.clientEncryptPassword("secret9"));
        AppTestSupport.signIn(running.server(), account);
        Profiles.Profile profile = store.domain(Profiles.class, s -> null).of(account);
        profile.identity = 1;
        profile.state = 4;
        wallets = store.domain(Wallets.class, s -> null);
    }

    @Test
    public void walletHomeShowsTheBalanceAsksForAPayPasswordAndOpensItsSettings() {
        wallets.add(account, new BigDecimal("80"), "充值");
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // No pay password is set yet, so the wallet opens a prompt at once; passing null accepts
        // any dialog.
        AlertDialog prompt = awaitDialog(null);
        assertEquals("请设置支付密码", shadowOf(prompt).getMessage());
        assertTrue(AppTestSupport.texts(wallet).contains("余额\n￥80.00"));

        // The control with this id opens the settings screen, as the next step expects.
        wallet.findViewById(R.id.ll_activity_wallet_capacity_trading_bill).performClick();
        Activity settings = AppTestSupport.next(wallet, 5000);
        settings.findViewById(R.id.ll_fragment_setting_change_login_password).performClick();
        assertTrue(AppTestSupport.texts(AppTestSupport.next(settings, 5000)).contains("修改支付密码"));
        settings.findViewById(R.id.ll_fragment_setting_change_pay_password).performClick();
        assertEquals(ModifyPayPasswordPhoneActivity.class, AppTestSupport.next(settings, 5000).getClass());

        // The prompt was kept from the start, so its positive button still works after the other
        // screens. It leads to phone verification and finishes the wallet.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ModifyPayPasswordPhoneActivity.class, AppTestSupport.next(wallet, 5000).getClass());
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void balanceBillListsTheRechargeAndTheWithdrawal() {
        // The withdrawal follows the recharge, so its row shows the balance after it: 100 - 30 =
        // 70.00 next to -30.00.
        wallets.add(account, new BigDecimal("100"), "充值");
        wallets.take(account, new BigDecimal("30"), "提现");
        // Any non-null pay password stops the set-password prompt from opening over the wallet.
        wallets.of(account).payPassword = "set";
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        wallet.findViewById(R.id.ll_activity_wallet_balance_billing).performClick();
        Activity bill = AppTestSupport.next(wallet, 5000);
        // Rows arrive from the server asynchronously, hence the wait of up to 5000 ms.
        AppTestSupport.idleUntil("two rows", 5000, () -> rows(bill, R.id.lv_balance_content) == 2);
        String texts = AppTestSupport.texts(bill);
        assertTrue(texts, texts.contains("提现\n70.00\n-30.00") && texts.contains("充值\n100.00\n100.00"));
    }

    @Test
    public void twoBoundCardsAreListedAndEachTapUnbindsTheCardShown() {
        // The controller is kept so the test can pause and resume the screen; the tests rely on
        // resume to reload the card list after a binding screen closes.
        ActivityController<BindBackCardActivity> controller = Robolectric.buildActivity(BindBackCardActivity.class).setup();
        BindBackCardActivity cards = controller.get();
        cards.findViewById(R.id.ll_my_back_card_new_card).performClick();
        bind(cards, "6222020011112222");
        controller.pause().resume();
        AppTestSupport.idleUntil("one card", 5000, () -> rows(cards, R.id.lv_my_back_card) == 1);
        ListView list = cards.findViewById(R.id.lv_my_back_card);
        // With one card, position 1 is the footer add entry, which the rows helper leaves out;
        // clicking it opens the binding screen again.
        list.getAdapter().getView(1, null, list).performClick();
        bind(cards, "6217000033334444");
        controller.pause().resume();
        AppTestSupport.idleUntil("two cards", 5000, () -> rows(cards, R.id.lv_my_back_card) == 2);

        unbindRow(cards, 0);
        AppTestSupport.idleUntil("one card left", 5000, () -> rows(cards, R.id.lv_my_back_card) == 1);
        String left = AppTestSupport.texts(cards);
        // Removing row 0 must leave only the other bank's card, which shows that the tapped row is
        // the one unbound.
        assertTrue(left, left.contains("中国建设银行") && !left.contains("中国工商银行"));
        unbindRow(cards, 0);
        // Once no card is left, the add entry is visible again.
        AppTestSupport.idleUntil("no card left", 5000,
                () -> cards.findViewById(R.id.ll_my_back_card_new_card).getVisibility() == View.VISIBLE);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());

        cards.findViewById(R.id.ll_my_back_card_new_card).performClick();
        bind(cards, "6222020011112222");
        controller.pause().resume();
        AppTestSupport.idleUntil("the new card", 5000, () -> rows(cards, R.id.lv_my_back_card) == 1);
        // After the list empties and refills, there must still be exactly one footer, so the add
        // entry is not added twice.
        assertEquals("the add entry below the cards", 1, list.getFooterViewsCount());
    }

    @Test
    public void onlyAPaidRechargeByEitherMethodAddsToTheBalance() {
        ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class).setup();
        RechargeActivity recharge = controller.get();
        recharge.findViewById(R.id.tv_activity_recharge_wushi).performClick();
        recharge.findViewById(R.id.et_activity_recharge_zhifubao).performClick();
        // The PayTask stub answers unpaid by default, so the first attempt toasts unpaid and the
        // balance stays 0.00.
        assertEquals("充值未支付", toastAfter(() -> recharge.findViewById(R.id.bt_activity_recharge_next).performClick()));
        assertEquals("0.00", balance());
        // Only the next payV2 answers paid; the stub resets its flag after one use.
        PayTask.answerNextPaid();
        assertEquals("充值成功", toastAfter(() -> recharge.findViewById(R.id.bt_activity_recharge_next).performClick()));
        assertEquals("50.00", balance());

        recharge.findViewById(R.id.tv_activity_recharge_yibai).performClick();
        recharge.findViewById(R.id.et_activity_recharge_weixin).performClick();
        // Two unpaid WeChat attempts leave the balance at 50.00; the paid third one adds 100,
        // giving 150.00.
        assertEquals("充值未支付", weChatRecharge(controller));
        assertEquals("充值未支付", weChatRecharge(controller));
        assertEquals("50.00", balance());
        WXAPIFactory.answerNextPaid();
        assertEquals("充值成功", weChatRecharge(controller));
        assertEquals("150.00", balance());
    }

    /** Asks for a WeChat recharge, hands WeChat's answer back to the open screen as the system does, and answers the toast it shows. */
    private static String weChatRecharge(ActivityController<RechargeActivity> controller) {
        RechargeActivity recharge = controller.get();
        recharge.findViewById(R.id.bt_activity_recharge_next).performClick();
        Intent[] answer = new Intent[1];
        AppTestSupport.idleUntil("WeChat's answer", 5000, () -> (answer[0] = shadowOf(recharge).getNextStartedActivity()) != null);
        return toastAfter(() -> controller.pause().newIntent(answer[0]).resume());
    }

    @Test
    public void withdrawalToThePickedCardNeedsThePayPasswordAndTheBalanceAndIsRecorded() {
        wallets.add(account, new BigDecimal("100"), "充值");
        wallets.of(account).payPassword = YUtils.clientEncryptPassword("123456");
        // Both cards are bound directly through the app's API, so the picker has two rows without
        // going through the binding screen.
        PaymentApiImpl api = new PaymentApiImpl(app);
        for (String number : new String[]{"6222020011112222", "6217000033334444"}) {
            Map<String, String> card = new HashMap<>();
            card.put("holder", "张三");
            card.put("number", number);
            api.addNewBindBankCard(card);
        }
        Activity withdraw = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        AppTestSupport.idleUntil("the balance", 5000, () -> AppTestSupport.texts(withdraw).contains("100.00"));
        withdraw.findViewById(R.id.activity_withdraw_bank_name).performClick();
        // The bank name starts the card picker for a result. The picker is built from that intent,
        // and its result code and Intent are fed back to the withdrawal screen by hand.
        Intent pick = shadowOf(withdraw).getNextStartedActivityForResult().intent;
        Activity picker = AppTestSupport.build(pick);
        AppTestSupport.idleUntil("the cards", 5000, () -> rows(picker, R.id.lv_my_back_card) == 2);
        ListView list = picker.findViewById(R.id.lv_my_back_card);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(withdraw).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Row 1 is the second card bound, so the screen shows that card's bank and its last four
        // digits.
        assertTrue(AppTestSupport.texts(withdraw).contains("中国建设银行\n4444"));
        // An amount of "." alone is not accepted as an amount.
        assertEquals("请输入提现金额", toastAfter(() -> {
            type(withdraw, R.id.et_activity_withdraw_input_bank_card_number, ".");
            withdraw.findViewById(R.id.btn_withdraw_confirm_turn_out).performClick();
        }));

        // 150 exceeds the balance of 100, and 654321 is not the stored pay password; both are
        // refused before 30.004 goes through.
        assertEquals("余额不足", withdraw(withdraw, "150", "123456"));
        assertEquals("支付密码错误", withdraw(withdraw, "30", "654321"));
        assertEquals("提现完成", withdraw(withdraw, "30.004", "123456"));
        // Confirms the success dialog, after which the screen shows the 70.00 left.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil("the balance left", 5000, () -> AppTestSupport.texts(withdraw).contains("70.00"));

        withdraw.findViewById(R.id.tv_activity_withdraw_record).performClick();
        Activity records = AppTestSupport.next(withdraw, 5000);
        AppTestSupport.idleUntil("the record", 5000, () -> rows(records, R.id.lv_withdraw_record_content) == 1);
        String texts = AppTestSupport.texts(records);
        assertTrue(texts, texts.contains("中国建设银行") && texts.contains("30.00") && texts.contains("申请提现"));

        // Replaces the server's handler with a fixed reply envelope; the app must then report
        // 提现失败.
        running.server().route("/payment/paymentwithdraw/apply-withdraw.action", r -> Reply.envelope(1, "", null));
        assertEquals("提现失败", withdraw(withdraw, "10", "123456"));
    }

    @Test
    public void payPasswordIsSetBySmsThenChangedOnlyWithTheRightOldOne() {
        Activity phone = Robolectric.buildActivity(ModifyPayPasswordPhoneActivity.class).setup().get();
        type(phone, R.id.et_activity_setting_password_input_codes, MOBILE);
        assertEquals("验证码发送成功", toastAfter(() -> phone.findViewById(R.id.tv_activity_setting_password_get_codes).performClick()));
        // The mobile goes into the first field and the server's last SMS code for it into the
        // second.
        type(phone, R.id.et_activity_setting_password_input_new_password, running.server().lastSmsCode(MOBILE));
        phone.findViewById(R.id.btn_activity_setting_yes).performClick();
        Activity reset = AppTestSupport.next(phone, 5000);
        assertEquals("重置完成", newPassword(reset, "123456"));
        assertEquals(WalletActivity.class, AppTestSupport.next(reset, 5000).getClass());
        // The server stores the pay password in clientEncryptPassword form.
        assertEquals(YUtils.clientEncryptPassword("123456"), wallets.of(account).payPassword);

        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_fragment_setting_change_pay_password).performClick();
        Activity old = AppTestSupport.next(setting, 5000);
        assertEquals(ModifyPayPasswordActivity.class, old.getClass());
        type(old, R.id.ed_activity_modify_pay_password_input_password, "111111");
        old.findViewById(R.id.btn_activity_modify_pay_password_next).performClick();
        // A wrong old password still opens the next screen; the error only comes once the new
        // password is submitted.
        assertEquals("原支付密码错误", newPassword(AppTestSupport.next(old, 5000), "654321"));
        type(old, R.id.ed_activity_modify_pay_password_input_password, "123456");
        old.findViewById(R.id.btn_activity_modify_pay_password_next).performClick();
        Activity change = AppTestSupport.next(old, 5000);
        assertEquals("修改密码成功", newPassword(change, "654321"));
        assertEquals(WalletActivity.class, AppTestSupport.next(change, 5000).getClass());
        assertEquals(YUtils.clientEncryptPassword("654321"), wallets.of(account).payPassword);
    }

    /** Binds a card on the screen that the list's add entry opened, and waits for it to close. */
    private void bind(Activity cards, String number) {
        // Takes the binding screen that the add entry has just started.
        Activity binding = AppTestSupport.next(cards, 5000);
        type(binding, R.id.et_activity_binding_card_user_name, "张三");
        type(binding, R.id.et_activity_binding_card_card_number, number);
        assertEquals("添加完成", toastAfter(() -> binding.findViewById(R.id.btn_activity_binding_next).performClick()));
        assertTrue(binding.isFinishing());
    }

    private void unbindRow(Activity cards, int row) {
        ListView list = cards.findViewById(R.id.lv_my_back_card);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Clicking a row opens a popup window; its button with this id is the one that unbinds.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
    }

    /** Asks to withdraw the amount, keys the pay password into the pad and answers the result dialog's text. */
    private String withdraw(Activity withdraw, String amount, String password) {
        // Remembered so that awaitDialog waits for the dialog this attempt opens, not the result
        // dialog of an earlier call.
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        type(withdraw, R.id.et_activity_withdraw_input_bank_card_number, amount);
        withdraw.findViewById(R.id.btn_withdraw_confirm_turn_out).performClick();
        // The pay password is keyed into the pad in the latest popup window.
        AppTestSupport.enterPin(shadowOf(app).getLatestPopupWindow().getContentView(), password);
        return shadowOf(awaitDialog(before)).getMessage().toString();
    }

    /** Types the new pay password twice and answers the toast that follows. */
    private String newPassword(Activity screen, String password) {
        type(screen, R.id.ed_activity_modify_pay_two_password_input_new_password_one, password);
        type(screen, R.id.ed_activity_modify_pay_two_password_input_new_password, password);
        return toastAfter(() -> screen.findViewById(R.id.btn_activity_modify_pay_two_password_next).performClick());
    }

    private static AlertDialog awaitDialog(Dialog before) {
        // Waits until a dialog exists and is not the one passed in; null accepts the first dialog
        // shown.
        AppTestSupport.idleUntil("a dialog", 5000,
                () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The rows a list shows, its footer left out. */
    private static int rows(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        // With footers, ListView's adapter is a wrapper whose count includes them, so they are
        // subtracted; a list with no adapter yet counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private String balance() {
        // setScale(2) without a rounding mode throws ArithmeticException if more digits would be
        // lost, so a balance of 50 reads "50.00".
        return wallets.of(account).balance.setScale(2).toPlainString();
    }
}
