package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * The wallet rules of the stub server's payment paths: cards, recharges, withdrawals and the pay
 * password.
 */
public class PaymentPathsTest {
    private static final String MOBILE = "13900000001";
    private StubServer server;
    private Store.Account account;
    private String userToken;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        account = server.store().createAccount(MOBILE, "HASHED");
        userToken = server.store().issue(account, "").value;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void removingOneCardKeepsTheOther() throws Exception {
        refused(post("/payment/bankcard/append-bank-card.action", "holder", "张三", "number", "9999000011112222"));
        String first = post("/payment/bankcard/append-bank-card.action", "holder", "张三", "number", "6222020011112222")
                .get("value").getAsString();
        post("/payment/bankcard/append-bank-card.action", "holder", "张三", "number", "6217000033334444");
        refused(post("/payment/bankcard/append-bank-card.action", "holder", "张三", "number", "6217000033334444"));

        assertEquals(0, post("/payment/bankcard/remove-bank-card.action", "id", first).get("code").getAsInt());
        refused(post("/payment/bankcard/remove-bank-card.action", "id", first));
        JsonArray cards = get("/payment/bankcard/load-bank-card-summarys.json").getAsJsonArray();
        assertEquals(1, cards.size());
        assertEquals("中国建设银行", cards.get(0).getAsJsonObject().get("bank").getAsString());
        assertEquals("01050000", cards.get(0).getAsJsonObject().get("code").getAsString());
    }

    @Test
    public void onlyAPaidRechargeAddsAndOnlyOnce() throws Exception {
        JsonObject weixin = post("/payment/accountrecharge/recharge-apply.action", "amount", "20.00", "provider", "Weixin")
                .getAsJsonObject("value");
        for (String key : new String[]{"appid", "partnerid", "prepayid", "packageVal", "noncestr", "timestamp", "sign"}) {
            assertFalse(weixin.get(key).getAsString().isEmpty());
        }
        refused(post("/payment/accountrecharge/recharge-complete.action", "provider", "Weixin", "code", "-2",
                "token", weixin.get("token").getAsString()));

        String token = post("/payment/accountrecharge/recharge-apply.action", "amount", "50.00", "provider", "Alipay")
                .getAsJsonObject("value").get("token").getAsString();
        refused(post("/payment/accountrecharge/recharge-complete.action", "provider", "Alipay", "resultStatus", "6001", "token", token));
        assertEquals("0.00", balance());
        post("/payment/accountrecharge/recharge-complete.action", "provider", "Alipay", "resultStatus", "9000", "token", token);
        refused(post("/payment/accountrecharge/recharge-complete.action", "provider", "Alipay", "resultStatus", "9000", "token", token));
        assertEquals("50.00", balance());
        assertEquals(11, get("/payment/paymentbalance/load-balance-summarys.json", "start", "0").getAsJsonArray()
                .get(0).getAsJsonObject().get("type").getAsInt());
    }

    @Test
    public void withdrawalChecksPayPasswordAndBalance() throws Exception {
        server.store().domain(Wallets.class, Wallets::new).add(account, new BigDecimal("50.00"), "充值");
        post("/payment/bankcard/append-bank-card.action", "holder", "张三", "number", "6222020011112222");
        String cardId = get("/payment/paymentwithdraw/apply-withdraw-ready.json").getAsJsonObject().get("cardId").getAsString();
        refused(post("/payment/paymentwithdraw/apply-withdraw.action", "cardId", cardId, "amount", "10", "password", "PAY"));

        server.store().domain(Wallets.class, Wallets::new).of(account).payPassword = "PAY";
        refused(post("/payment/paymentwithdraw/apply-withdraw.action", "cardId", cardId, "amount", "10", "password", "WRONG"));
        refused(post("/payment/paymentwithdraw/apply-withdraw.action", "cardId", cardId, "amount", "50.01", "password", "PAY"));
        assertEquals("50.00", balance());

        assertEquals(0, post("/payment/paymentwithdraw/apply-withdraw.action", "cardId", cardId, "amount", "20", "password", "PAY")
                .get("code").getAsInt());
        assertEquals("30.00", balance());
        JsonObject withdrawal = get("/payment/paymentwithdraw/load-payment-withdraw-summarys.json", "start", "0")
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("20.00", withdrawal.get("amount").getAsString());
        assertEquals("6222020011112222", withdrawal.get("number").getAsString());
        assertEquals(0, get("/payment/paymentwithdraw/load-payment-withdraw-summarys.json", "start", "1").getAsJsonArray().size());
    }

    @Test
    public void payPasswordIsResetBySmsCodeThenChanged() throws Exception {
        Profiles.Profile profile = server.store().domain(Profiles.class, Profiles::new).of(account);
        profile.identity = 1;
        profile.state = 4;
        assertEquals("3", get("/payment/paymentaccount/get-account-home-summary.json").getAsJsonObject().get("state").getAsString());

        refused(post("/payment/paymentaccount/send-reset-password-mobile-verify.action", "mobile", "13900000002"));
        String verifyId = post("/payment/paymentaccount/send-reset-password-mobile-verify.action", "mobile", MOBILE)
                .get("value").getAsString();
        String code = server.lastSmsCode(MOBILE);
        refused(post("/payment/paymentaccount/validate-reset-password-mobile-verify.action", "mobile", MOBILE,
                "verifyId", verifyId, "verifyCode", code.equals("000000") ? "111111" : "000000"));
        String resetKey = post("/payment/paymentaccount/validate-reset-password-mobile-verify.action", "mobile", MOBILE,
                "verifyId", verifyId, "verifyCode", code).get("value").getAsString();
        assertEquals(0, post("/payment/paymentaccount/reset-password-by-mobile-verify.action", "resetKey", resetKey,
                "mobile", MOBILE, "password", "PAY1").get("code").getAsInt());
        refused(post("/payment/paymentaccount/reset-password-by-mobile-verify.action", "resetKey", resetKey,
                "mobile", MOBILE, "password", "PAY9"));
        assertEquals("0", get("/payment/paymentaccount/get-account-home-summary.json").getAsJsonObject().get("state").getAsString());

        refused(post("/payment/paymentaccount/change-payment-password.action", "password", "WRONG", "newPassword", "PAY2"));
        post("/payment/paymentaccount/change-payment-password.action", "password", "PAY1", "newPassword", "PAY2");
        assertEquals("PAY2", server.store().domain(Wallets.class, Wallets::new).of(account).payPassword);
    }

    private String balance() throws Exception {
        return get("/payment/paymentaccount/get-account-home-summary.json").getAsJsonObject().get("balance").getAsString();
    }

    private static void refused(JsonObject reply) {
        assertNotEquals(0, reply.get("code").getAsInt());
        assertFalse(reply.get("message").getAsString().isEmpty());
    }

    private JsonElement get(String path, String... query) throws Exception {
        return ServerCalls.send(server, path + "?" + form(query), null);
    }

    private JsonObject post(String path, String... form) throws Exception {
        return ServerCalls.send(server, path, form(form)).getAsJsonObject();
    }

    private String form(String... pairs) throws Exception {
        return ServerCalls.form("clientId=&userToken=" + userToken, pairs);
    }
}
