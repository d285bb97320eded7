package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The market and trading rules of the exchanges paths: figures computed from the trades, matching
 * at the resting price between accounts, frozen funds and their return, refusals and the gate.
 * Contract 3 (seeded: previous close 320, step 1, range 288-352, margin 10%, fee 0.1%).
 */
public class ExchangePathsTest {
    private StubServer server;
    private Store.Account first;
    private Store.Account second;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        first = server.store().createAccount("13900000001", "p");
        second = server.store().createAccount("13900000002", "p");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void figuresAreComputedFromTradesAgainstThePreviousClose() throws Exception {
        order(first, "1", "322", "1");
        order(second, "0", "325", "2");
        order(first, "1", "324", "3");

        JsonObject quote = get(first, "/exchanges/real-time-market/market-list.json?").getAsJsonArray().get(2).getAsJsonObject();
        assertEquals("325", quote.get("price").getAsString());
        assertEquals("2", quote.get("quantity").getAsString());
        assertEquals("1.56", quote.get("riseScale").getAsString());
        assertEquals("324", quote.get("sellPrice").getAsString());
        assertEquals(2, quote.get("sellQuantity").getAsInt());
        assertEquals(0, quote.get("buyQuantity").getAsInt());

        JsonObject detail = get(first, "/exchanges/real-time-market/market-detail.json?", "id", "3").getAsJsonObject();
        assertEquals("323.50", detail.get("averagePrice").getAsString());
        assertEquals("5", detail.get("riseAmount").getAsString());
        JsonObject latest = detail.getAsJsonArray("turnovers").get(0).getAsJsonObject();
        assertEquals("325", latest.get("price").getAsString());
        assertEquals("1", latest.get("type").getAsString());
        int volume = 0;
        int buy = 0;
        JsonObject minute = null;
        for (JsonElement e : detail.getAsJsonArray("trendInMinutes")) {
            minute = e.getAsJsonObject();
            volume += minute.get("volume").getAsInt();
            buy += minute.get("buy").getAsInt();
        }
        assertEquals(2, volume);
        assertEquals(1, buy);
        assertEquals(325, minute.get("price").getAsInt());
        assertEquals(323.5, minute.get("average").getAsDouble(), 0);

        JsonArray days = detail.getAsJsonArray("trendInDays");
        JsonArray seeded = server.store().seed().getAsJsonArray("contracts").get(2).getAsJsonObject().getAsJsonArray("history");
        assertEquals(seeded.size() + 1, days.size());
        assertDay(days.get(days.size() - 1).getAsJsonObject(), 322, 325, 322, 325, 2);
        JsonArray yesterday = seeded.get(seeded.size() - 1).getAsJsonArray();
        int high = 0;
        int low = Integer.MAX_VALUE;
        int quantity = 0;
        for (JsonElement e : yesterday) {
            high = Math.max(high, e.getAsJsonArray().get(0).getAsInt());
            low = Math.min(low, e.getAsJsonArray().get(0).getAsInt());
            quantity += e.getAsJsonArray().get(1).getAsInt();
        }
        assertDay(days.get(days.size() - 2).getAsJsonObject(), yesterday.get(0).getAsJsonArray().get(0).getAsInt(),
                high, low, 320, quantity);
    }

    @Test
    public void ordersMatchOtherAccountsAtTheRestingPriceAndRevokeReturnsTheRest() throws Exception {
        order(first, "1", "322", "2");
        order(first, "0", "330", "1");
        assertEquals(2, get(first, "/exchanges/account-entrust/summary-list.json?").getAsJsonArray().size());
        revoke(first, 0);

        order(second, "0", "325", "1");
        assertCapital(second, "99967.48");
        assertCapital(first, "99934.96");
        JsonObject holding = get(second, "/exchanges/account-capital/capital-summary.json?").getAsJsonObject()
                .getAsJsonArray("contracts").get(0).getAsJsonObject();
        assertEquals("322.00", holding.get("cost").getAsString());
        assertEquals("false", holding.get("isSell").getAsString());
        holding = get(first, "/exchanges/account-capital/capital-summary.json?").getAsJsonObject()
                .getAsJsonArray("contracts").get(0).getAsJsonObject();
        assertEquals("1", holding.get("holding").getAsString());
        assertEquals("true", holding.get("isSell").getAsString());

        revoke(first, 0);
        assertCapital(first, "99967.48");
        JsonArray records = get(first, "/exchanges/account-balance/capital-balance-summary.json?", "start", "0").getAsJsonArray();
        assertEquals("17", records.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("16", records.get(1).getAsJsonObject().get("type").getAsString());
        assertEquals("32.20", records.get(1).getAsJsonObject().get("amount").getAsString());

        order(first, "0", "330", "1");
        assertEquals(0, post(second, "/exchanges/real-time-market/contract-exchange.action", "contract", "3", "type", "3",
                "price", "", "quantity", "1").get("code").getAsInt());
        assertCapital(second, "100007.35");
        assertEquals(0, get(second, "/exchanges/account-capital/capital-summary.json?").getAsJsonObject()
                .getAsJsonArray("contracts").size());
    }

    @Test
    public void ordersOutsideTheRulesAreRefused() throws Exception {
        String[][] refused = {{"0", "321.5", "1"}, {"0", "353", "1"}, {"0", "320", "201"}, {"3", "320", "1"}, {"0", "", "1"}};
        for (String[] o : refused) {
            JsonObject reply = post(first, "/exchanges/real-time-market/contract-exchange.action", "contract", "3",
                    "type", o[0], "price", o[1], "quantity", o[2]);
            assertNotEquals(0, reply.get("code").getAsInt());
        }
        assertEquals(0, get(first, "/exchanges/account-entrust/summary-list.json?").getAsJsonArray().size());
        assertCapital(first, "100000.00");
    }

    @Test
    public void fundsConvertAtTheRateUpToWhatIsHeld() throws Exception {
        assertEquals(0, post(first, "/exchanges/account-capital/capital-convert.action", "type", "0", "amount", "1000").get("code").getAsInt());
        JsonObject ready = get(first, "/exchanges/account-capital/capital-convert-ready.json?").getAsJsonObject();
        assertEquals("99000.00", ready.get("capital").getAsString());
        assertEquals("100.00", ready.get("balance").getAsString());
        assertNotEquals(0, post(first, "/exchanges/account-capital/capital-convert.action", "type", "1", "amount", "101").get("code").getAsInt());
        assertEquals(0, post(first, "/exchanges/account-capital/capital-convert.action", "type", "1", "amount", "100").get("code").getAsInt());
        assertCapital(first, "100000.00");
    }

    @Test
    public void theGateAsksForWhatTheAccountLacks() throws Exception {
        Profiles.Profile profile = server.store().domain(Profiles.class, Profiles::new).of(first);
        Wallets.Wallet wallet = server.store().domain(Wallets.class, Wallets::new).of(first);
        assertEquals("2", gate());
        profile.identity = 1;
        assertEquals("3", gate());
        profile.state = 4;
        assertEquals("4", gate());
        wallet.payPassword = "HASHED";
        assertEquals("1", gate());
        assertNotEquals(0, post(first, "/exchanges/user-account/verify-payment-password.action", "password", "WRONG").get("code").getAsInt());
        assertEquals("1", gate());
        assertEquals(0, post(first, "/exchanges/user-account/verify-payment-password.action", "password", "HASHED").get("code").getAsInt());
        JsonObject info = get(first, "/exchanges/user-account/get-payment-verified-info.json?").getAsJsonObject();
        assertEquals("0", info.get("key").getAsString());
        assertTrue(Long.parseLong(info.get("value").getAsString()) > 0);
    }

    private String gate() throws Exception {
        return get(first, "/exchanges/user-account/get-payment-verified-info.json?").getAsJsonObject().get("key").getAsString();
    }

    private static void assertDay(JsonObject day, int open, int high, int low, int close, int volume) {
        assertEquals(open, day.get("open").getAsInt());
        assertEquals(high, day.get("highest").getAsInt());
        assertEquals(low, day.get("lowest").getAsInt());
        assertEquals(close, day.get("close").getAsInt());
        assertEquals(String.valueOf(volume), day.get("volume").getAsString());
    }

    private void assertCapital(Store.Account account, String capital) throws Exception {
        JsonObject ready = get(account, "/exchanges/real-time-market/contract-exchange-ready.json?", "contract", "3").getAsJsonObject();
        assertEquals(0, new BigDecimal(capital).compareTo(ready.get("capital").getAsBigDecimal()));
    }

    private void order(Store.Account account, String type, String price, String quantity) throws Exception {
        JsonObject reply = post(account, "/exchanges/real-time-market/contract-exchange.action", "contract", "3",
                "type", type, "price", price, "quantity", quantity);
        assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
    }

    /** Revokes the account's delegation at that place in its list (newest first). */
    private void revoke(Store.Account account, int index) throws Exception {
        String id = get(account, "/exchanges/account-entrust/summary-list.json?").getAsJsonArray().get(index)
                .getAsJsonObject().get("id").getAsString();
        assertEquals(0, post(account, "/exchanges/account-entrust/revoke-entrust.action", "entrust", id).get("code").getAsInt());
    }

    private JsonElement get(Store.Account account, String path, String... query) throws Exception {
        return ServerCalls.send(server, path + form(account, query), null);
    }

    private JsonObject post(Store.Account account, String path, String... form) throws Exception {
        return ServerCalls.send(server, path, form(account, form)).getAsJsonObject();
    }

    private String form(Store.Account account, String... pairs) throws Exception {
        return ServerCalls.form("userToken=" + server.store().issue(account, "").value, pairs);
    }
}
