/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The payment paths of PaymentApi: the signed-in account's wallet (see {@link Wallets}), its
 * bank cards, recharges through the payment SDKs, withdrawals and pay password. Lists are paged
 * by "start", newest first.
 */
final class PaymentRoutes {
    private static final int PAGE = 20;
    private static final String WEIXIN_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String WEIXIN_PARTNER_ID = "1900000109";

    /** A payment path's work, given the caller's account and wallet. */
    private interface Handler {
        Reply handle(Request r, Store.Account account, Wallets.Wallet w) throws Exception;
    }

    private PaymentRoutes() {
    }

    static void register(StubServer s) {
        Wallets wallets = s.store().domain(Wallets.class, Wallets::new);
        String signKey = s.store().secret();

        route(s, wallets, "/payment/paymentaccount/get-account-home-summary.json?", (r, account, w) -> {
            Profiles.Profile profile = r.store().domain(Profiles.class, Profiles::new).of(account);
            String state = profile.identity == 0 ? "1" : profile.state == 1 ? "2" : w.payPassword == null ? "3" : "0";
            Map<String, Object> home = new LinkedHashMap<>();
            home.put("balance", money(w.balance));
            home.put("state", state);
            return Reply.json(home);
        });

        route(s, wallets, "/payment/paymentbalance/load-balance-summarys.json?", (r, account, w) -> page(r, w.records));

        route(s, wallets, "/payment/bankcard/load-bank-card-summarys.json?", (r, account, w) -> Reply.json(w.cards));

        route(s, wallets, "/payment/bankcard/append-bank-card.action", (r, account, w) -> {
            String number = r.param("number").replace(" ", "");
            if (r.param("holder").trim().isEmpty() || !number.matches("\\d{12,19}")) {
                return refuse("请输入正确的持卡人和银行卡号");
            }
            if (card(w, "number", number) != null) {
                return refuse("该银行卡已绑定");
            }
            for (JsonElement e : r.store().seed().getAsJsonArray("banks")) {
                JsonObject bank = e.getAsJsonObject();
                if (number.startsWith(bank.get("bin").getAsString())) {
                    Map<String, Object> card = new LinkedHashMap<>();
                    card.put("id", String.valueOf(wallets.nextId.getAndIncrement()));
                    card.put("bank", bank.get("name").getAsString());
                    card.put("code", bank.get("code").getAsString());
                    card.put("number", number);
                    card.put("holder", r.param("holder").trim());
                    card.put("state", 0);
                    card.put("time", System.currentTimeMillis());
                    w.cards.add(card);
                    return Reply.ok(card.get("id"));
                }
            }
            return refuse("暂不支持该银行的银行卡");
        });

        route(s, wallets, "/payment/bankcard/remove-bank-card.action", (r, account, w) -> {
            Map<String, Object> card = card(w, "id", r.param("id"));
            if (card == null) {
                return refuse("银行卡不存在");
            }
            w.cards.remove(card);
            return Reply.ok(null);
        });

        route(s, wallets, "/payment/accountrecharge/recharge-apply.action", (r, account, w) -> {
            BigDecimal amount = amount(r.param("amount"));
            String provider = r.param("provider");
            if (amount == null) {
                return refuse("请输入正确的充值金额");
            }
            if (!provider.equals("Weixin") && !provider.equals("Alipay")) {
                return refuse("不支持该支付方式");
            }
            String token = r.store().secret();
            w.recharges.put(token, new Wallets.Recharge(amount, provider));
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("provider", provider);
            order.put("token", token);
            if (provider.equals("Alipay")) {
                String info = "out_trade_no=" + token + "&total_amount=" + money(amount) + "&subject=账户充值";
                order.put("apply", info + "&sign=" + sign(info, signKey));
            } else {
                order.put("appid", WEIXIN_APP_ID);
                order.put("partnerid", WEIXIN_PARTNER_ID);
                order.put("prepayid", "wx" + token.substring(0, 30));
                order.put("packageVal", "Sign=WXPay");
                order.put("noncestr", r.store().secret().substring(0, 32));
                order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                order.put("sign", sign("appid=" + WEIXIN_APP_ID + "&noncestr=" + order.get("noncestr") + "&package=Sign=WXPay"
                        + "&partnerid=" + WEIXIN_PARTNER_ID + "&prepayid=" + order.get("prepayid")
                        + "&timestamp=" + order.get("timestamp"), signKey));
            }
            return Reply.ok(order);
        });

        // Alipay reports its resultStatus ("9000" paid), WeChat its errCode as "code" ("0" paid).
        route(s, wallets, "/payment/accountrecharge/recharge-complete.action", (r, account, w) -> {
            Wallets.Recharge recharge = w.recharges.get(r.param("token"));
            if (recharge == null || !recharge.provider.equals(r.param("provider"))) {
                return refuse("充值订单不存在");
            }
            if (recharge.paid) {
                return refuse("该充值已完成");
            }
            boolean paid = recharge.provider.equals("Alipay") ? r.param("resultStatus").equals("9000") : r.param("code").equals("0");
            if (!paid) {
                return refuse("充值未支付");
            }
            recharge.paid = true;
            wallets.add(account, recharge.amount, "充值");
            r.store().domain(Partners.class, Partners::new).recharged(account, recharge.amount);
            return Reply.ok(money(w.balance));
        });

        route(s, wallets, "/payment/paymentwithdraw/apply-withdraw-ready.json?", (r, account, w) -> {
            Map<String, Object> card = w.cards.isEmpty() ? Collections.emptyMap() : w.cards.get(0);
            Map<String, Object> ready = new LinkedHashMap<>();
            ready.put("balance", money(w.balance));
            ready.put("bankName", card.getOrDefault("bank", ""));
            ready.put("number", card.getOrDefault("number", ""));
            ready.put("bankCode", card.getOrDefault("code", ""));
            ready.put("cardId", card.getOrDefault("id", ""));
            return Reply.json(ready);
        });

        route(s, wallets, "/payment/paymentwithdraw/apply-withdraw.action", (r, account, w) -> {
            Map<String, Object> card = card(w, "id", r.param("cardId"));
            BigDecimal amount = amount(r.param("amount"));
            if (card == null) {
                return refuse("请选择提现银行卡");
            }
            if (amount == null) {
                return refuse("请输入正确的提现金额");
            }
            if (w.payPassword == null) {
                return refuse("请先设置支付密码");
            }
            if (!w.payPassword.equals(r.param("password"))) {
                return refuse("支付密码错误");
            }
            if (!wallets.take(account, amount, "提现")) {
                return refuse("余额不足");
            }
            Map<String, Object> withdrawal = new LinkedHashMap<>();
            withdrawal.put("id", String.valueOf(wallets.nextId.getAndIncrement()));
            withdrawal.put("time", System.currentTimeMillis());
            withdrawal.put("state", 0);
            withdrawal.put("bank", card.get("bank"));
            withdrawal.put("number", card.get("number"));
            withdrawal.put("amount", money(amount));
            withdrawal.put("remark", "");
            withdrawal.put("bankCode", card.get("code"));
            w.withdrawals.add(withdrawal);
            return Reply.ok(withdrawal.get("id"));
        });

        route(s, wallets, "/payment/paymentwithdraw/load-payment-withdraw-summarys.json?", (r, account, w) -> page(r, w.withdrawals));

        route(s, wallets, "/payment/paymentaccount/send-reset-password-mobile-verify.action", (r, account, w) -> {
            if (!r.param("mobile").equals(account.mobile)) {
                return refuse("请输入本账户绑定的手机号");
            }
            w.verifyCode = r.server().sendSms(account.mobile);
            w.verifyId = r.store().secret();
            return Reply.ok(w.verifyId);
        });

        route(s, wallets, "/payment/paymentaccount/validate-reset-password-mobile-verify.action", (r, account, w) -> {
            if (w.verifyId == null || !w.verifyId.equals(r.param("verifyId")) || !account.mobile.equals(r.param("mobile"))
                    || !w.verifyCode.equals(r.param("verifyCode"))) {
                return refuse("验证码错误");
            }
            w.verifyId = null;
            w.resetKey = r.store().secret();
            return Reply.ok(w.resetKey);
        });

        route(s, wallets, "/payment/paymentaccount/reset-password-by-mobile-verify.action", (r, account, w) -> {
            if (w.resetKey == null || !w.resetKey.equals(r.param("resetKey")) || !account.mobile.equals(r.param("mobile"))) {
                return refuse("验证已失效，请重新获取验证码");
            }
            if (r.param("password").isEmpty()) {
                return refuse("请输入新的支付密码");
            }
            w.resetKey = null;
            w.payPassword = r.param("password");
            return Reply.ok(null);
        });

        route(s, wallets, "/payment/paymentaccount/change-payment-password.action", (r, account, w) -> {
            if (w.payPassword == null) {
                return refuse("请先设置支付密码");
            }
            if (!w.payPassword.equals(r.param("password"))) {
                return refuse("原支付密码错误");
            }
            if (r.param("newPassword").isEmpty()) {
                return refuse("请输入新的支付密码");
            }
            w.payPassword = r.param("newPassword");
            return Reply.ok(null);
        });
    }

    /**
     * Registers a path that needs a signed-in account; without one a GET fails (the app reads
     * null) and a POST is refused. The work runs holding the wallets.
     */
    private static void route(StubServer s, Wallets wallets, String path, Handler handler) {
        s.route(path, r -> {
            Store.Account account = r.account();
            if (account == null) {
                return path.endsWith("?") ? Reply.status(401, "请先登录") : refuse("请先登录");
            }
            synchronized (wallets) {
                return handler.handle(r, account, wallets.of(account));
            }
        });
    }

    /** A refusal that still carries an (empty) value, as the recharge caller requires. */
    private static Reply refuse(String message) {
        return Reply.envelope(1, message, Collections.emptyMap());
    }

    /** Up to a page of the rows, newest first, from the offset "start". */
    private static Reply page(Request r, List<Map<String, Object>> rows) {
        List<Map<String, Object>> newest = new ArrayList<>(rows);
        Collections.reverse(newest);
        int start = r.param("start").matches("\\d+") ? Math.min(Integer.parseInt(r.param("start")), newest.size()) : 0;
        return Reply.json(newest.subList(start, Math.min(start + PAGE, newest.size())));
    }

    private static Map<String, Object> card(Wallets.Wallet w, String key, String value) {
        for (Map<String, Object> card : w.cards) {
            if (card.get(key).equals(value)) {
                return card;
            }
        }
        return null;
    }

    /** A positive amount of at most two decimals, or null. */
    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 && amount.stripTrailingZeros().scale() <= 2 ? amount.setScale(2) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The order's signature: SHA-256 of its fields and this server's key, in upper-case hex. */
    private static String sign(String fields, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((fields + "&key=" + key).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
