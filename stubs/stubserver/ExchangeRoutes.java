/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The exchanges paths of TradeApi, and its one identity path (the portrait and nickname). The
 * market's state is in {@link Market}, each user's trading account in {@link TradingAccounts}.
 * Paths about an account answer HTTP 401 (GET) or a refusal (POST) without a signed-in user.
 */
final class ExchangeRoutes {
    private static final String SIGN_IN = "请先登录";

    private ExchangeRoutes() {
    }

    static void register(StubServer s) {
        s.route("/exchanges/real-time-market/market-list.json?", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Market.Contract c : market(r).contracts()) {
                list.add(market(r).quote(c));
            }
            return Reply.json(list);
        });

        s.route("/exchanges/real-time-market/market-detail.json?", r -> {
            Market.Contract c = market(r).contract(r.param("id"));
            return c == null ? Reply.status(404, "no such contract") : Reply.json(market(r).detail(c));
        });

        s.route("/exchanges/real-time-market/market-description.json?", r -> {
            Market.Contract c = market(r).contract(r.param("id"));
            return c == null ? Reply.status(404, "no such contract") : Reply.json(c.descriptions);
        });

        s.route("/exchanges/real-time-market/contract-exchange-ready.json?", r -> {
            Market.Contract c = market(r).contract(r.param("contract"));
            if (r.account() == null || c == null) {
                return r.account() == null ? Reply.status(401, SIGN_IN) : Reply.status(404, "no such contract");
            }
            Map<String, Object> quote = market(r).quote(c);
            Map<String, Object> ready = new LinkedHashMap<>();
            for (String key : new String[]{"unit", "price", "buyPrice", "buyQuantity", "sellPrice", "sellQuantity", "riseAmount"}) {
                ready.put(key, quote.get(key));
            }
            TradingAccounts.Trader trader = accounts(r).of(r.account());
            ready.put("opening", c.opening);
            ready.put("capital", trader.capital.toPlainString());
            ready.put("priceMin", c.priceMin);
            ready.put("priceMax", c.priceMax);
            ready.put("priceStep", c.priceStep);
            ready.put("holdingBuy", accounts(r).holding(trader, c, false) - market(r).pending(r.account(), c, 3, 3));
            ready.put("holdingSell", accounts(r).holding(trader, c, true) - market(r).pending(r.account(), c, 2, 2));
            ready.put("quantityMin", c.quantityMin);
            ready.put("quantityMaxBuy", c.quantityMaxBuy);
            ready.put("quantityMaxSell", c.quantityMaxSell);
            return Reply.json(ready);
        });

        s.route("/exchanges/real-time-market/contract-exchange.action", r -> r.account() == null ? Reply.refuse(SIGN_IN)
                : done(market(r).place(r.account(), accounts(r), r.param("contract"), r.param("type"), r.param("price"),
                r.param("quantity"))));

        s.route("/exchanges/account-capital/capital-summary.json?", r -> r.account() == null ? Reply.status(401, SIGN_IN)
                : Reply.json(accounts(r).summary(r.account(), market(r))));

        s.route("/exchanges/account-entrust/update-safeguard.action", r -> r.account() == null ? Reply.refuse(SIGN_IN)
                : done(accounts(r).safeguard(r.account(), market(r).contract(r.param("contract")), r.param("type"),
                r.param("profitPrice"), r.param("profitQuantity"), r.param("lossPrice"), r.param("lossQuantity"))));

        s.route("/exchanges/account-entrust/summary-list.json?", r -> {
            if (r.account() == null) {
                return Reply.status(401, SIGN_IN);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Market.Delegation d : market(r).delegations(r.account())) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", String.valueOf(d.id));
                row.put("name", d.contract.name);
                row.put("code", d.contract.code);
                row.put("newlyPrice", market(r).price(d.contract).toPlainString());
                row.put("price", d.price.toPlainString());
                row.put("quantity", String.valueOf(d.quantity));
                row.put("type", String.valueOf(d.type));
                row.put("forcible", "false");
                list.add(row);
            }
            return Reply.json(list);
        });

        s.route("/exchanges/account-entrust/revoke-entrust.action", r -> r.account() == null ? Reply.refuse(SIGN_IN)
                : done(market(r).revoke(r.account(), accounts(r), r.param("entrust")) ? null : "委托不存在或已成交"));

        s.route("/exchanges/account-balance/capital-balance-summary.json?", r -> r.account() == null
                ? Reply.status(401, SIGN_IN) : Reply.json(accounts(r).records(r.account(), r.param("start"), true)));

        s.route("/exchanges/account-balance/turnover-balance-summary.json?", r -> r.account() == null
                ? Reply.status(401, SIGN_IN) : Reply.json(accounts(r).records(r.account(), r.param("start"), false)));

        s.route("/exchanges/account-capital/capital-convert-ready.json?", r -> r.account() == null
                ? Reply.status(401, SIGN_IN) : Reply.json(accounts(r).convertible(r.account())));

        s.route("/exchanges/account-capital/capital-convert.action", r -> r.account() == null ? Reply.refuse(SIGN_IN)
                : done(accounts(r).convert(r.account(), r.param("type"), r.param("amount"))));

        s.route("/exchanges/user-account/get-payment-verified-info.json?", r -> r.account() == null
                ? Reply.status(401, SIGN_IN) : Reply.json(accounts(r).gate(r.account())));

        s.route("/exchanges/user-account/verify-payment-password.action", r -> {
            String refused = r.account() == null ? SIGN_IN : accounts(r).verify(r.account(), r.param("password"));
            return refused != null ? Reply.refuse(refused) : Reply.ok(String.valueOf(accounts(r).verifiedMillis()));
        });

        // The portrait is the relative path the profile saved, "" when none.
        s.route("/identity/userinfo/get-portrait-nickname.json?", r -> r.account() == null ? Reply.status(401, SIGN_IN)
                : Reply.json(Reply.pair(r.store().domain(Profiles.class, Profiles::new).of(r.account()).details
                .getOrDefault("portrait", ""), r.account().nickname)));
    }

    private static Reply done(String refused) {
        return refused == null ? Reply.ok(null) : Reply.refuse(refused);
    }

    private static Market market(Request r) {
        return r.store().domain(Market.class, Market::new);
    }

    private static TradingAccounts accounts(Request r) {
        return r.store().domain(TradingAccounts.class, TradingAccounts::new);
    }
}
