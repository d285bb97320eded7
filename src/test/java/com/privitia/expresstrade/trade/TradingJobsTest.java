/*
 * Tests the trading screens end to end against the in-process stub server, with two traders whose
 * accounts are made directly in the server's store. `signIn` registers the client, creates both
 * traders and leaves the buyer's token stored, so every screen acts as the buyer. `order` briefly
 * swaps in another trader's token so that trader can send an order through the real API. Each test
 * then drives activities, waits with `AppTestSupport.idleUntil` for the expected screen text, and
 * checks toasts and dialogs. Several tests swap server routes or store an expired token to force
 * refusals, failures or empty fetches. Others check that lists keep their rows when a fetch brings
 * nothing or when the same page is asked for twice.
 */
package com.privitia.expresstrade.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privitia.expresstrade.AppTestSupport;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.BaseSerachActivity;
import com.privitia.expresstrade.activitys.ContractDetailsActivity;
import com.privitia.expresstrade.activitys.ConversionMoneyActivity;
import com.privitia.expresstrade.activitys.MyAccountActivity;
import com.privitia.expresstrade.activitys.PrincipalOrderActivity;
import com.privitia.expresstrade.activitys.SerachActivity;
import com.privitia.expresstrade.api.urlImpl.TradeApiImpl;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.privitia.expresstrade.utils.YUtils;
import com.privitia.expresstrade.view.refresh.XRefreshView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.Profiles;
import stubserver.Reply;
import stubserver.Route;
import stubserver.Store;
import stubserver.Wallets;

import static android.os.Looper.getMainLooper;
import static com.privitia.expresstrade.AppTestSupport.toastAfter;
import static com.privitia.expresstrade.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trading: the pay-password gate and the order screen, my account with its stops, my
 * delegations, the records and the conversion, for two verified traders on contract 1 (price step
 * 10, range 4680-5720) against the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
public class TradingJobsTest {
    /**
     * The pay password set for both traders and typed into the PIN pad; the two must match for the
     * order screen to open.
     */
    private static final String PIN = "135790";
    @Rule
    public final AppTestSupport.RunningServer running = new AppTestSupport.RunningServer();
    /**
     * Shared by every test, so preference values written by one step stay in place for the steps
     * after it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String clientId;
    private String buyer;
    private String seller;

    @Before
    public void signIn() {
        clientId = "" + running.server().store().registerClient().id;
        SharedPreferencesUtils.setString(app, "clientId", clientId);
        // Login status "1" together with the buyer's user token makes the screens act for a
        // signed-in trader.
        SharedPreferencesUtils.setString(app, "loginStatus", "1");
        buyer = trader("13900000101");
        seller = trader("13900000102");
        SharedPreferencesUtils.setString(app, "userToken", buyer);
    }

    @Test
    public void payPasswordOpensTheOrderScreenWhereACrossingBuyTradesAtTheRestingSell() {
        // The seller's order goes in first so that the buyer's order has something to cross.
        order(seller, "1", "5000", "2");
        Activity details = Robolectric.buildActivity(ContractDetailsActivity.class,
                new Intent(app, ContractDetailsActivity.class).putExtra("id", "1")).setup().get();
        details.findViewById(R.id.tv_contract_details_take_position).performClick();
        // The pay-password pad shows in the latest popup window; `next` then waits up to five
        // seconds for the activity it opens.
        AppTestSupport.enterPin(shadowOf(app).getLatestPopupWindow().getContentView(), PIN);
        Activity ticket = AppTestSupport.next(details, 5000);
        assertEquals("密码输入正确", ShadowToast.getTextOfLatestToast());
        assertEquals(PrincipalOrderActivity.class, ticket.getClass());
        AppTestSupport.idleUntil("the order figures", 5000, () -> AppTestSupport.texts(ticket).contains("100000.00(元)"));

        // `place` returns the toast when the order is refused: 5005 is not a multiple of the 10
        // step, and 5730 is above the 5720 limit.
        assertEquals("买卖金额必须是10的倍数!", place(ticket, R.id.tv_principal_order_buying, "5005", "2"));
        assertEquals("买卖金额必须在4680-5720之间", place(ticket, R.id.tv_principal_order_buying, "5730", "2"));
        // 5010 passes both checks, so a confirmation dialog opens, and pressing its positive
        // button sends the order.
        place(ticket, R.id.tv_principal_order_buying, "5010", "2");
        assertEquals("交易成功", toastAfter(() -> ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()));

        AppTestSupport.idleUntil("the buyer's holding", 5000, () -> AppTestSupport.texts(ticket).contains("买入单:2车/"));
        // The real-time list on the details screen must show the trade at the resting price, 5000,
        // not at the 5010 that was offered.
        AppTestSupport.idleUntil("the trade in the real-time list", 5000,
                () -> AppTestSupport.texts(details).matches("(?s).*秒前\n5000\n2\n2\n多开\n.*"));
        // Switching the stored token and opening a fresh order screen shows the same trade from
        // the seller's side.
        SharedPreferencesUtils.setString(app, "userToken", seller);
        Activity sellerTicket = Robolectric.buildActivity(PrincipalOrderActivity.class,
                new Intent(app, PrincipalOrderActivity.class).putExtra("id", "1")).setup().get();
        AppTestSupport.idleUntil("the seller's holding", 5000, () -> AppTestSupport.texts(sellerTicket).contains("卖出单:2车"));
    }

    @Test
    public void aTurnedOrderScreenKeepsOneTicketWhereALonePointPlacesNothing() {
        // The content frame must hold one child after the turn, so the screen does not show two
        // order tickets.
        Activity ticket = AppTestSupport.turned(Robolectric.buildActivity(PrincipalOrderActivity.class,
                new Intent(app, PrincipalOrderActivity.class).putExtra("id", "1")).setup());
        AppTestSupport.idleUntil("the order figures", 5000, () -> AppTestSupport.texts(ticket).contains("100000.00(元)"));
        assertEquals(1, ((ViewGroup) ticket.findViewById(R.id.fl_principal_order_content)).getChildCount());
        // A lone point as the price and then as the quantity must neither crash the increase
        // button nor reach the confirmation dialog.
        type(ticket, R.id.tv_principal_order_input_price, ".");
        ticket.findViewById(R.id.tv_principal_order_increase).performClick();
        place(ticket, R.id.tv_principal_order_selling, "5000", ".");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void myAccountShowsTheHoldingWithItsProfitAndSavesThenCancelsItsStops() throws Exception {
        // Four orders leave the buyer holding 2 bought at 5000 with a last trade at 5100, so
        // profit is (5100 − 5000) × 2 = 200, and 200 / (5000 × 2) = 2.00%.
        order(seller, "1", "5000", "2");
        order(buyer, "0", "5000", "2");
        order(seller, "0", "5100", "1");
        order(buyer, "1", "5100", "1");
        Activity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        AppTestSupport.idleUntil("the holding", 5000, () -> AppTestSupport.texts(account)
                .matches("(?s).*货主\\(买入\\)\n现价:5100.00\n成本价:5000.00\n.*\n200.00元\\(2.00%\\)\n.*"));

        account.findViewById(R.id.tv_item_my_account_action_set_stop).performClick();
        Activity stops = AppTestSupport.next(account, 5000);
        type(stops, R.id.ed_full_stop_profit_price_only, "5300");
        type(stops, R.id.ed_full_stop_only_resale, "2");
        type(stops, R.id.ed_full_stop_stop_price, "4800");
        type(stops, R.id.ed_full_stop_stop_resale, "2");
        stops.findViewById(R.id.btn_activity_full_stop_save).performClick();
        AppTestSupport.idleUntil("the saved stops", 5000,
                () -> AppTestSupport.texts(account).contains("止损价:4800.00\n止盈价:5300.00"));

        // 5305 is not a multiple of 10, so the screen refuses with a toast before anything is
        // sent.
        type(stops, R.id.ed_full_stop_profit_price_only, "5305");
        stops.findViewById(R.id.btn_activity_full_stop_save).performClick();
        assertEquals("买卖价格必须为10的倍数!", ShadowToast.getTextOfLatestToast());
        // The wait lets any stray request finish; reading the account straight from the API then
        // shows the server still holds 5300.
        Thread.sleep(500);
        assertTrue(new TradeApiImpl(app).getMyAccount().contains("\"profitPrice\":\"5300\""));
        stops.findViewById(R.id.btn_activity_full_stop_canel).performClick();
        AppTestSupport.idleUntil("the stops cancelled", 5000,
                () -> AppTestSupport.texts(account).contains("止损价:\n止盈价:\n"));
    }

    @Test
    public void stopsSavedOnAHoldingClosedMeanwhileShowTheRefusal() {
        order(seller, "1", "5000", "2");
        order(buyer, "0", "5000", "2");
        Activity account = AppTestSupport.turned(Robolectric.buildActivity(MyAccountActivity.class).setup());
        AppTestSupport.idleUntil("the holding", 5000, () -> AppTestSupport.texts(account).contains("成本价:5000.00"));
        assertEquals(1, ((ViewGroup) account.findViewById(R.id.frame_layout_my_account)).getChildCount());
        account.findViewById(R.id.tv_item_my_account_action_set_stop).performClick();
        Activity stops = AppTestSupport.next(account, 5000);
        // These two orders close the holding after the stop screen opened, so the save that
        // follows reaches a server that no longer has it.
        order(buyer, "3", "5000", "2");
        order(seller, "2", "5000", "2");
        type(stops, R.id.ed_full_stop_profit_price_only, "5300");
        type(stops, R.id.ed_full_stop_only_resale, "2");
        type(stops, R.id.ed_full_stop_stop_price, "4800");
        type(stops, R.id.ed_full_stop_stop_resale, "2");
        assertEquals("没有该合约的持仓", toastAfter(() -> stops.findViewById(R.id.btn_activity_full_stop_save).performClick()));
    }

    @Test
    public void revokingShowsTheServersAnswerAndTheListItKeeps() {
        order(buyer, "0", "4900", "1");
        order(buyer, "0", "4800", "1");
        Activity search = Robolectric.buildActivity(SerachActivity.class).setup().get();
        search.findViewById(R.id.imgbtn_serrch_my_delegate).performClick();
        Activity delegations = AppTestSupport.next(search, 5000);
        AppTestSupport.idleUntil("two delegations", 5000, () -> rows(delegations) == 2);
        // The seller fills the 4900 delegation only after the list has loaded, so the screen still
        // shows it as open.
        order(seller, "1", "4900", "1");

        ListView list = delegations.findViewById(R.id.lv_fragment_balance);
        // Row 1 must be the filled order, since 4800 is the row left afterwards: revoking it shows
        // the server's refusal and reloads the list.
        assertEquals("委托不存在或已成交", toastAfter(() -> list.getChildAt(1).findViewById(R.id.item_search_five).performClick()));
        AppTestSupport.idleUntil("the filled one gone", 5000, () -> rows(delegations) == 1);
        assertTrue(AppTestSupport.texts(delegations).contains("4800.00"));
        assertEquals("撤单成功", toastAfter(() -> list.getChildAt(0).findViewById(R.id.item_search_five).performClick()));
        AppTestSupport.idleUntil("no delegation", 5000, () -> rows(delegations) == 0);
    }

    @Test
    public void aPullThatFetchesNothingKeepsTheDelegations() throws Exception {
        order(buyer, "0", "4900", "1");
        Activity delegations = AppTestSupport.build(new Intent(app, BaseSerachActivity.class).putExtra("searchType", 1));
        AppTestSupport.idleUntil("the delegation", 5000, () -> rows(delegations) == 1);
        // The count after the pull must match the one row shown before it, proving an empty fetch
        // keeps the list.
        assertEquals(1, rowsAfterAPullWithAnExpiredToken(delegations, R.id.xrefreshview_my_delegate, R.id.lv_fragment_balance));
    }

    @Test
    public void recordListsShowTheDelegationAndWhatItFroze() {
        order(buyer, "0", "4900", "1");
        Activity search = Robolectric.buildActivity(SerachActivity.class).setup().get();
        search.findViewById(R.id.imgbtn_serrch_my_delegate).performClick();
        Activity delegations = AppTestSupport.next(search, 5000);
        AppTestSupport.idleUntil("the delegation", 5000, () -> AppTestSupport.texts(delegations).contains("新开买入\n(数量1)"));
        search.findViewById(R.id.imgbtn_serrch_billing_history).performClick();
        Activity turnover = AppTestSupport.next(search, 5000);
        AppTestSupport.idleUntil("the turnover", 5000, () -> AppTestSupport.texts(turnover).contains("委托买入保证金支出"));
        search.findViewById(R.id.imgbtn_serrch_balance).performClick();
        Activity balance = AppTestSupport.next(search, 5000);
        // The balance bill must show the capital left after the delegation's margin and fee were
        // frozen.
        AppTestSupport.idleUntil("the balance bill", 5000, () -> AppTestSupport.texts(balance).contains("99505.10"));
    }

    @Test
    public void turnedTurnoverRecordsShowOneListThatAPullFetchingNothingKeeps() throws Exception {
        order(buyer, "0", "4900", "1");
        Activity turnover = AppTestSupport.turned(Robolectric.buildActivity(BaseSerachActivity.class,
                new Intent(app, BaseSerachActivity.class).putExtra("searchType", 2)).setup());
        AppTestSupport.idleUntil("the turnover", 5000, () -> AppTestSupport.texts(turnover).contains("委托买入保证金支出"));
        assertEquals(1, ((ViewGroup) turnover.findViewById(R.id.fl_base_serach_content)).getChildCount());
        // The count is read before the pull so the pull can be compared against it.
        int shown = ((ListView) turnover.findViewById(R.id.lv_billing_history_content)).getAdapter().getCount();
        assertEquals(shown, rowsAfterAPullWithAnExpiredToken(turnover, R.id.xrefreshview_my_billing_history, R.id.lv_billing_history_content));
    }

    @Test
    public void aPageAskedForAgainBeforeItCameIsShownOnceInBothRecordLists() throws Exception {
        // Eleven delegations give 1 + 11 × 2 = 23 records, more than the 20 rows the first page
        // holds.
        for (int i = 0; i < 11; i++) {
            order(buyer, "0", "4900", "1");
        }
        // 23 records: the start capital, and the margin and fee of each delegation
        assertEquals(23, rowsAfterTwoLoadMoresInFlight(2, R.id.lv_billing_history_content, "/exchanges/account-balance/turnover-balance-summary.json?"));
        // With the same page shown twice the count would be 26 rather than 23, so the two asserts
        // catch a duplicate.
        assertEquals(23, rowsAfterTwoLoadMoresInFlight(3, R.id.lv_balance_content, "/exchanges/account-balance/capital-balance-summary.json?"));
    }

    /** Pulls up the end of the record list twice while the server holds the second page: the rows then shown. */
    private int rowsAfterTwoLoadMoresInFlight(int searchType, int listId, String path) throws Exception {
        Activity records = AppTestSupport.build(new Intent(app, BaseSerachActivity.class).putExtra("searchType", searchType));
        ListView list = records.findViewById(listId);
        // The adapter check comes first because the list has none until the first page arrives.
        AppTestSupport.idleUntil("the first page", 5000, () -> list.getAdapter() != null && list.getCount() == 20);
        CountDownLatch release = new CountDownLatch(1);
        Route[] served = new Route[1];
        // The route swapped out is kept in `served[0]`; the wrapper waits on the latch for up to
        // five seconds, then hands the request to it.
        served[0] = running.server().route(path, r -> {
            release.await(5, TimeUnit.SECONDS);
            return served[0].handle(r);
        });
        // Selecting the last row puts the list at its end, so the upward pull counts as a
        // load-more.
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        // Both pulls happen while the server holds the second page, so the second request goes out
        // before the first reply arrives.
        for (int pull = 0; pull < 2; pull++) {
            AppTestSupport.pull((View) list.getParent(), 400, -300);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // Letting the held requests go means both replies for the second page arrive.
        release.countDown();
        AppTestSupport.idleUntil("the second page", 5000, () -> list.getCount() > 20);
        // The sleep lets a late reply for the repeated page arrive and its posted work run before
        // the count is read.
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        // Restores the original route so later requests on this path are answered without waiting.
        running.server().route(path, served[0]);
        return list.getCount();
    }

    @Test
    public void conversionMovesFundsBothWaysAndRefusesMoreThanThereIs() {
        Activity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        account.findViewById(R.id.tv_my_account_money_exchange).performClick();
        Activity convert = AppTestSupport.next(account, 5000);
        AppTestSupport.idleUntil("the capital", 5000, () -> AppTestSupport.texts(convert).contains("100000.00"));
        type(convert, R.id.et_conversion_money_redemption_amount, "1000");
        // 1000 typed in gives 100.00 of real funds, a 10 to 1 rate.
        assertTrue(AppTestSupport.texts(convert).contains("真实资金将增加 :\n100.00"));
        assertEquals("兑换成功", toastAfter(() -> convert.findViewById(R.id.btn_conversion_money_redemption).performClick()));
        AppTestSupport.idleUntil("the capital less", 5000, () -> AppTestSupport.texts(convert).contains("99000.00"));

        convert.findViewById(R.id.tv_conversion_money_true_to_false).performClick();
        AppTestSupport.idleUntil("the real funds", 5000, () -> AppTestSupport.texts(convert).contains("可兑换金额\n100.00"));
        // Only 100.00 of real funds is available, so 150 is refused with a toast and 50 goes
        // through, leaving 50.00.
        type(convert, R.id.et_conversion_money_redemption_amount, "150");
        convert.findViewById(R.id.btn_conversion_money_redemption).performClick();
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        type(convert, R.id.et_conversion_money_redemption_amount, "50");
        assertEquals("兑换成功", toastAfter(() -> convert.findViewById(R.id.btn_conversion_money_redemption).performClick()));
        AppTestSupport.idleUntil("the real funds less", 5000, () -> AppTestSupport.texts(convert).contains("可兑换金额\n50.00"));
    }

    @Test
    public void aPullReloadsTheTabShownAndAnExchangeTheServerFailsIsShownAsFailed() {
        Activity convert = AppTestSupport.turned(Robolectric.buildActivity(ConversionMoneyActivity.class).setup());
        assertEquals(1, ((ViewGroup) convert.findViewById(R.id.fl_conversion_money_content)).getChildCount());
        convert.findViewById(R.id.tv_conversion_money_true_to_false).performClick();
        AppTestSupport.idleUntil("the real funds", 5000, () -> AppTestSupport.texts(convert).contains("可兑换金额\n0.00"));
        Store store = running.server().store();
        // Adds 80 to the buyer's wallet on the server alone; the screen should show it only after
        // a pull reloads the tab.
        store.domain(Wallets.class, s -> null).add(store.account("13900000101"), new BigDecimal("80"), "充值");
        View refresh = convert.findViewById(R.id.xrefreshview_conversion_money);
        AppTestSupport.pull(refresh, 100, 300);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppTestSupport.idleUntil("the real funds after a pull", 5000, () -> AppTestSupport.texts(convert).contains("可兑换金额\n80.00"));

        // Every conversion request now gets a 500 status, and the screen must show it as failed.
        running.server().route("/exchanges/account-capital/capital-convert.action", r -> Reply.status(500, "down"));
        type(convert, R.id.et_conversion_money_redemption_amount, "50");
        assertEquals("兑换失败", toastAfter(() -> convert.findViewById(R.id.btn_conversion_money_redemption).performClick()));
    }

    /** A verified car owner with a pay password, signed in on this client: its token. */
    private String trader(String mobile) {
        Store store = running.server().store();
        // The stored login password is encrypted as the client encrypts it.
        Store.Account account = store.createAccount(mobile, YUtils.clientEncryptPassword("secret"));
        Profiles.Profile profile = store.domain(Profiles.class, s -> null).of(account);
        profile.identity = 1;
        profile.state = 4;
        // The pay password is stored encrypted the same way, so the PIN typed on the pad matches
        // it.
        store.domain(Wallets.class, s -> null).of(account).payPassword = YUtils.clientEncryptPassword(PIN);
        // The token is issued for this test's client, so requests carrying it match the stored
        // client id.
        return store.issue(account, clientId).value;
    }

    /** An order on contract 1 sent as the trader's phone sends it. */
    private void order(String token, String type, String price, String quantity) {
        // Saves the signed-in token so it can be put back after the order is sent.
        String current = SharedPreferencesUtils.getString(app, "userToken", "");
        SharedPreferencesUtils.setString(app, "userToken", token);
        Map<String, String> map = new HashMap<>();
        map.put("contract", "1");
        map.put("type", type);
        map.put("price", price);
        map.put("quantity", quantity);
        String reply = new TradeApiImpl(app).sendOrder(map, null);
        // The token is put back before the assert, so the buyer stays signed in for the steps that
        // follow.
        SharedPreferencesUtils.setString(app, "userToken", current);
        // The reply is the failure message, so a refused order shows what the server answered.
        assertTrue(reply, reply.contains("\"code\":0"));
    }

    /** Types the order and taps the button: the toast of a refused order, else null (the dialog shows). */
    private static String place(Activity ticket, int button, String price, String quantity) {
        // The dialog kept from before the tap shows whether the tap opened a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        type(ticket, R.id.tv_principal_order_input_price, price);
        type(ticket, R.id.tv_principal_order_buy_and_sell_amount, quantity);
        // Clearing toasts means a toast left from an earlier step cannot be taken for this order's
        // refusal.
        ShadowToast.reset();
        ticket.findViewById(button).performClick();
        return ShadowAlertDialog.getLatestAlertDialog() != before ? null : ShadowToast.getTextOfLatestToast();
    }

    /** Pulls the list's refresh view while the stored token has expired: the rows its adapter then holds. */
    private int rowsAfterAPullWithAnExpiredToken(Activity activity, int refresh, int list) throws InterruptedException {
        // The expired token makes the server refuse the reload, so the fetch brings no rows; the
        // next test's `signIn` stores a new one.
        SharedPreferencesUtils.setString(app, "userToken", "expired");
        ((XRefreshView) activity.findViewById(refresh)).setAutoRefresh(true);
        // Three seconds of looper time let the automatic refresh start and finish; the sleep and
        // idle then run any results posted late.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        return ((ListView) activity.findViewById(list)).getAdapter().getCount();
    }

    private static int rows(Activity activity) {
        ListView list = activity.findViewById(R.id.lv_fragment_balance);
        // Returns -1 when there is no adapter yet, so "not loaded" is told apart from an empty
        // list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }
}
