/*
 * Robolectric tests that drive the trade hall, the contract details screen with its two charts,
 * and the contract introduction against the stub server that the RunningServer rule holds. Each
 * test signs accounts in with signIn and may place orders with order, so that the server holds
 * real trades. It then opens screens through open and polls with AppTestSupport.idleUntil until
 * the expected text, toast, started intent or drawn chart label appears. Some tests swap a server
 * route to serve empty or edited data, or stop the server outright. Every controller that open
 * creates is recorded in opened, and pauseOpened pauses each one after the test.
 */
package com.privitia.expresstrade.market;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privitia.expresstrade.AppTestSupport;
import com.privitia.expresstrade.R;
import com.privitia.expresstrade.activitys.ContractDetailsActivity;
import com.privitia.expresstrade.activitys.ContractsIntroductionActivity;
import com.privitia.expresstrade.activitys.MainActivity;
import com.privitia.expresstrade.activitys.PrincipalOrderActivity;
import com.privitia.expresstrade.api.net.HttpEngine;
import com.privitia.expresstrade.api.urlImpl.TradeApiImpl;
import com.privitia.expresstrade.utils.YUtils;
import com.privitia.expresstrade.view.refresh.XRefreshView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Profiles;
import stubserver.Reply;
import stubserver.Store;
import stubserver.Wallets;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trade hall, contract details with its charts and the contract introduction, against the in-process server. */
@RunWith(RobolectricTestRunner.class)
public class MarketScreensTest {
    /**
     * The server behind this rule is the one that route, store, stop and the sign-in helpers all
     * act on.
     */
    @Rule
    public final AppTestSupport.RunningServer running = new AppTestSupport.RunningServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only by open, so every screen a test opens is paused in pauseOpened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void pauseOpened() {
        // Screens are only paused here, not destroyed; the token filter in
        // anEmptyMarketIsAskedForOncePerTick is there because screens from earlier tests still ask
        // the server.
        for (ActivityController<?> controller : opened) {
            controller.pause();
        }
    }

    @Test
    public void tradeHallListsTheContractsFollowsTradesAndOpensOne() throws Exception {
        // The seller's token is kept so it can place the sell order once the list has loaded.
        String seller = signIn("13900000001");
        // The list shows at uptime 3 s (TradeFragment), which a phone has long passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity main = open(new Intent(app, MainActivity.class));
        // Waits up to 10 s for a contract name from the server's data to show anywhere in the
        // screen's text.
        AppTestSupport.idleUntil("the market list", 10000, () -> AppTestSupport.texts(main).contains("沪杭线零担"));
        String texts = AppTestSupport.texts(main);
        // In the collected text each row joins the contract name and its code with a newline.
        assertTrue(texts, texts.contains("京沪线整车\nJH1706") && texts.contains("广深线整车\nGS1706") && texts.contains("%"));

        // A trade made after the list came shows at the next 3 s refresh, in the same row.
        ListView list = (ListView) main.findViewById(R.id.lv_trade_fragment_content);
        // The first row's view is kept so the test can check later that the timer refresh rebinds
        // this same view instead of building a new one.
        View firstRow = list.getChildAt(0);
        // Type "1" sells 2 at 5550, and type "0" with no price buys 1 from another account, which
        // makes a trade at 5550.
        order(seller, "1", "5550", "2");
        order(signIn("13900000002"), "0", "", "1");
        // Polls the first row's current price until the timer refresh shows the new trade.
        AppTestSupport.idleUntil("the new price", 8000, () -> list.getChildCount() > 0
                && "5550".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_item_trade_current_price)).getText().toString()));
        assertSame(firstRow, list.getChildAt(0));

        // A pull refreshes and says so.
        View refresh = main.findViewById(R.id.refresh_trade_fragment_content);
        // After the drag, the main looper's clock moves on 3 s so that timed callbacks from the
        // refresh run before the test waits for the success toast.
        AppTestSupport.pull(refresh, 100, 300);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppTestSupport.idleUntil("the refresh toast", 8000, () -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));

        // The radio buttons and the pages follow each other.
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        ((RadioButton) main.findViewById(R.id.rb_me)).performClick();
        // Clicking the second radio button moves the pager to page 1, and setting page 0 checks
        // the first button, so the link works both ways.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(R.id.rb_chat, ((RadioGroup) main.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());

        // The first row is contract 1, so the details intent must carry the id "1".
        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ContractDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("id"));
    }

    @Test
    public void aPullThatFailsKeepsTheListAndItsRowsOpenTheirContracts() {
        signIn("13900000001");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity main = open(new Intent(app, MainActivity.class));
        AppTestSupport.idleUntil("the market list", 10000, () -> AppTestSupport.texts(main).contains("沪杭线零担"));
        // The server stops only after the list is shown, so the refresh below fails while the rows
        // are already on screen.
        running.server().stop();
        ((XRefreshView) main.findViewById(R.id.refresh_trade_fragment_content)).setAutoRefresh(true);
        // Four seconds on the looper clock lets the automatic refresh start and fail before the
        // test waits for the failure toast.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        AppTestSupport.idleUntil("the failure toast", 8000, () -> "刷新失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed refresh leaves the rows as they were, and tapping a row still opens the
        // contract.
        assertTrue(AppTestSupport.texts(main).contains("沪杭线零担"));
        shadowOf((ListView) main.findViewById(R.id.lv_trade_fragment_content)).performItemClick(0);
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void anEmptyMarketIsAskedForOncePerTick() throws Exception {
        String token = signIn("13900000001");
        // Counts only the requests that carry this test's token.
        AtomicInteger asked = new AtomicInteger();
        running.server().route("/exchanges/real-time-market/market-list.json?", r -> {
            // Screens left open by earlier tests ask too, each with its own token.
            if (token.equals(r.param("userToken"))) {
                asked.incrementAndGet();
            }
            // An empty JSON array stands for a market with no contracts.
            return Reply.json(new ArrayList<>());
        });
        open(new Intent(app, MainActivity.class));
        // An empty answer is shown as it is; the timer asks again 3 s later, not at once.
        AppTestSupport.idleUntil("the first fetch", 10000, () -> asked.get() > 0);
        // Real time passes while the background requests go on; fewer than 5 requests in that time
        // means the empty answer did not set off an immediate retry.
        Thread.sleep(1500);
        assertTrue("asked " + asked.get() + " times", asked.get() < 5);
    }

    @Test
    public void aFallUnderOneUnitTakesTheFallingColoursAndAContractWithoutANameOpensItsOrderPage() throws Exception {
        // The server's prices move in whole steps: its detail is served with a fall under one unit and no name.
        order(signIn("13900000001"), "1", "5550", "2");
        // The real detail for contract 1 is fetched through the app's own API class and then
        // edited, so every other field stays as the server builds it.
        JsonObject detail = JsonParser.parseString(new TradeApiImpl(app).getMarketDetails("1")).getAsJsonObject();
        detail.addProperty("riseAmount", "-0.50");
        detail.remove("name");
        running.server().route("/exchanges/real-time-market/market-detail.json?", r -> Reply.json(detail));
        Store store = running.server().store();
        // A third account gets profile fields and a pay password stored the way the client
        // encrypts it, so the PIN 135790 entered later matches. It is signed in last, so the
        // details screen runs as this account.
        Store.Account account = store.createAccount("13900000003", "00");
        Profiles.Profile profile = store.domain(Profiles.class, s -> null).of(account);
        profile.identity = 1;
        profile.state = 4;
        store.domain(Wallets.class, s -> null).of(account).payPassword = YUtils.clientEncryptPassword("135790");
        AppTestSupport.signIn(running.server(), account);

        Activity details = open(new Intent(app, ContractDetailsActivity.class).putExtra("id", "1"));
        TextView sell = (TextView) details.findViewById(R.id.tv_order_sell_price);
        // The best sell price 5550 comes from the first account's order.
        AppTestSupport.idleUntil("the order book", 10000, () -> "5550".equals(sell.getText().toString()));
        // A negative riseAmount of -0.50 must still pick the falling colours: a green tint behind
        // the overview and dark green for the price.
        assertEquals(Color.rgb(179, 204, 187), ((ColorDrawable) details.findViewById(R.id.background_contract_over_view).getBackground()).getColor());
        assertEquals(Color.rgb(0, 111, 55), sell.getCurrentTextColor());

        details.findViewById(R.id.tv_contract_details_take_position).performClick();
        AppTestSupport.enterPin(shadowOf(app).getLatestPopupWindow().getContentView(), "135790");
        Intent[] ticket = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled, because a lambda cannot
        // assign a local variable.
        AppTestSupport.idleUntil("the order page", 5000, () -> (ticket[0] = shadowOf(details).getNextStartedActivity()) != null);
        assertEquals(PrincipalOrderActivity.class.getName(), ticket[0].getComponent().getClassName());
        assertEquals("1", ticket[0].getStringExtra("id"));
    }

    @Test
    public void detailsShowTheOverviewBookTradesAndBothChartsFromTheServersTrades() throws Exception {
        String seller = signIn("13900000001");
        String buyer = signIn("13900000002");
        // The seller offers 3 at 5550 and the buyer takes 2 at market, which trades 2 at 5550 and
        // leaves 1 on offer. The bid of 4 at 5400 does not cross, so it becomes the best buy.
        order(seller, "1", "5550", "3");
        order(buyer, "0", "", "2");
        order(buyer, "0", "5400", "4");
        Activity details = open(new Intent(app, ContractDetailsActivity.class).putExtra("id", "1"));
        AppTestSupport.idleUntil("the overview", 10000, () -> AppTestSupport.texts(details).contains("京沪线整车"));
        String texts = AppTestSupport.texts(details);
        // The overview, the best sell (1 left) and buy, and the newest trade (2 at 5550, a new buy, 多开).
        assertTrue(texts, texts.contains("最新价  \n5550"));
        assertTrue(texts, texts.contains("运力卖\n5550\n1车") && texts.contains("运力买\n5400\n4车"));
        assertTrue(texts, texts.contains("5550\n2\n2\n多开"));

        // Today's date in MM/dd form, which the K-line chart must draw as a label.
        String today = new SimpleDateFormat("MM/dd").format(new Date());
        View times = details.findViewById(R.id.my_fenshi_view);
        // The time-share chart counts as loaded once its drawn text holds the price label for
        // 5550.
        AppTestSupport.idleUntil("the time-share chart", 8000, () -> drawn(times).contains("价格 5550.00"));
        details.findViewById(R.id.tv_time_and_k_k).performClick();
        AppTestSupport.idleUntil("the K-line chart", 8000, () -> details.findViewById(R.id.my_charts_view) != null
                && drawn(details.findViewById(R.id.my_charts_view)).contains(today));
        // Switching to the K-line chart removes the time-share view from the layout, and switching
        // back adds it again.
        assertNull(details.findViewById(R.id.my_fenshi_view));
        details.findViewById(R.id.tv_time_and_k_time).performClick();
        AppTestSupport.idleUntil("the time-share chart again", 3000, () -> details.findViewById(R.id.my_fenshi_view) != null);
    }

    @Test
    public void introductionShowsEachTabOfTheContractShown() {
        signIn("13900000001");
        // Contract 3 is opened first, then contract 1, to show that the supplier tab follows the
        // contract that was opened.
        TextView content = introduction("3");
        ((RadioButton) content.getRootView().findViewById(R.id.rb_contract_introduction_trading_rules)).performClick();
        assertTrue(content.getText().toString().startsWith("交易规则\n"));
        ((RadioButton) content.getRootView().findViewById(R.id.rb_contract_introduction_mention_car_rule)).performClick();
        assertTrue(content.getText().toString().startsWith("提车规则\n"));
        ((RadioButton) content.getRootView().findViewById(R.id.rb_contract_introduction_capacity_supplier)).performClick();
        assertTrue(content.getText().toString().startsWith("运力供应商\n由平台认证的沪杭零担"));

        content = introduction("1");
        ((RadioButton) content.getRootView().findViewById(R.id.rb_contract_introduction_capacity_supplier)).performClick();
        assertTrue(content.getText().toString().startsWith("运力供应商\n由平台认证的京沪干线"));
        // No toast at all means no request on either introduction failed.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Opens the contract's details, then its introduction from there; answers the content view once the first entry shows. */
    private TextView introduction(String id) {
        Activity details = open(new Intent(app, ContractDetailsActivity.class).putExtra("id", id));
        details.findViewById(R.id.tv_contract_details_more_introduction).performClick();
        // The "more" control must start the introduction screen, and that intent is then opened
        // for real.
        Intent started = shadowOf(details).getNextStartedActivity();
        assertEquals(ContractsIntroductionActivity.class.getName(), started.getComponent().getClassName());
        TextView content = (TextView) open(started).findViewById(R.id.tv_contract_introduction_content);
        // The first tab's content starts with its heading, which marks the moment the data has
        // arrived.
        AppTestSupport.idleUntil("the first entry", 10000, () -> content.getText().toString().startsWith("品种\n"));
        return content;
    }

    /** A new account signed in on this phone, as the preferences hold it after login; returns its token. */
    private String signIn(String mobile) {
        // The store creates the account and AppTestSupport writes its login into the preferences;
        // the token that comes back identifies it in later requests.
        return AppTestSupport.signIn(running.server(), running.server().store().createAccount(mobile, "00"));
    }

    /** An order of the account on contract 1 through the server's order path; it must be taken. */
    private void order(String token, String type, String price, String quantity) throws Exception {
        // Form fields for contract 1; type "1" is a sell and "0" a buy, and an empty price trades
        // at market, as the trades in these tests show.
        Map<String, String> params = new HashMap<>();
        params.put("userToken", token);
        params.put("contract", "1");
        params.put("type", type);
        params.put("price", price);
        params.put("quantity", quantity);
        // The order goes through the app's own HttpEngine, so it reaches the same server that the
        // screens use.
        String reply = HttpEngine.getInstance(app).postRequest(params, "/exchanges/real-time-market/contract-exchange.action", "exchanges");
        // Any reply without code 0 fails the test and prints the reply.
        assertTrue(reply, reply.contains("\"code\":0"));
    }

    private Activity open(Intent intent) {
        // setup runs the activity through its start-up lifecycle, and the class comes from the
        // intent's component.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(AppTestSupport.activityClass(intent), intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The texts the chart draws. */
    private static String drawn(View chart) {
        // A fresh Canvas whose Robolectric shadow records every drawText call the chart makes.
        Canvas canvas = new Canvas();
        chart.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder out = new StringBuilder();
        // Joins the drawn texts in drawing order, one per line.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            out.append(shadow.getDrawnTextEvent(i).text).append('\n');
        }
        return out.toString();
    }
}
