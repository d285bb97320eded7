/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The partner paths of PersonalApi: the promoter agreement, applying to be a partner with a
 * deposit from the wallet, the partner's summary, commission entries and extraction, binding users
 * by their QR content, and a seller's invited users.
 */
final class PartnerRoutes {
    private static final int PAGE = 20;

    /** A route for a partner: it gets the account and its partner state. */
    interface PartnerRoute {
        Reply handle(Request request, Store.Account account, Partners.Partner partner) throws Exception;
    }

    private PartnerRoutes() {
    }

    static void register(StubServer s) {
        Store store = s.store();
        Partners partners = store.domain(Partners.class, Partners::new);
        Profiles profiles = store.domain(Profiles.class, Profiles::new);
        Wallets wallets = store.domain(Wallets.class, Wallets::new);
        JsonObject terms = partners.terms;

        s.route("/identity/userpromoter/promoter-agreement.json?", r -> AccountRoutes.agreement(store, "promoter"));

        s.route("/identity/userpromoter/promoter-apply-ready.json?", IdentityRoutes.user((r, account) -> {
            Map<String, Object> ready = new LinkedHashMap<>();
            for (int level = 1; level <= 3; level++) {
                ready.put("deposit" + level, deposit(terms, level).intValue());
            }
            synchronized (wallets) {
                ready.put("balance", wallets.of(account).balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
            }
            ready.put("state", partners.partners.containsKey(account.id) ? 1 : 0);
            ready.put("explains", terms.getAsJsonArray("explains"));
            return Reply.json(ready);
        }));

        s.route("/identity/userpromoter/promoter-apply.action", IdentityRoutes.user((r, account) -> {
            if (!r.param("level").matches("[123]")) {
                return Reply.refuse("请选择加盟级别");
            }
            int level = Integer.parseInt(r.param("level"));
            // The wallets' lock is taken before the partners' one, so that a recharge paying commission
            // while it holds the wallets cannot deadlock with this.
            synchronized (wallets) {
                synchronized (partners) {
                    if (partners.partners.containsKey(account.id)) {
                        return Reply.refuse("您已是加盟商");
                    }
                    if (!wallets.take(account, deposit(terms, level), "支付加盟费")) {
                        return Reply.refuse("余额不足，请先进行充值！");
                    }
                    partners.partners.put(account.id, new Partners.Partner(level, deposit(terms, level)));
                    profiles.of(account).promoter = true;
                }
            }
            return Reply.ok(null);
        }));

        s.route("/identity/userpromoter/load-promoter-summary.json?", partner(partners, (r, account, partner) -> {
            Map<String, Object> summary = new LinkedHashMap<>();
            List<Partners.Bond> users = partners.promoted.of(account);
            int[] levels = new int[4];
            for (Partners.Bond bond : users) {
                Partners.Partner user = partners.partners.get(bond.user.id);
                levels[user == null ? 0 : user.level]++;
            }
            synchronized (partners) {
                summary.put("level", partner.level);
                summary.put("deposit", partner.deposit.intValue());
                summary.put("totalUsers", users.size());
                for (int level = 1; level <= 3; level++) {
                    summary.put("level" + level + "Users", levels[level]);
                }
                summary.put("activeUsers", partner.activeUsers.size());
                summary.put("totalCharges", partner.charges);
                for (String key : new String[]{"effectActives", "effectCharges", "unlockActives", "unlockCharges"}) {
                    summary.put(key, terms.get(key));
                }
                summary.put("incomes", partner.incomes);
                summary.put("balance", partner.balance);
                summary.put("balancesList", page(partner.entries, 0));
            }
            return Reply.json(summary);
        }));

        s.route("/identity/userpromoter/load-balance-list.json?", partner(partners, (r, account, partner) -> {
            synchronized (partners) {
                return Reply.json(page(partner.entries, start(r)));
            }
        }));

        s.route("/identity/userpromoter/extract-all-balance.action", partner(partners, (r, account, partner) -> {
            synchronized (wallets) {
                synchronized (partners) {
                    if (partner.balance.signum() <= 0) {
                        return Reply.refuse("没有可提取的佣金");
                    }
                    wallets.add(account, partner.balance, "转入佣金收入");
                    partner.entries.add(0, Partners.entry(2, partner.balance.negate()));
                    partner.balance = BigDecimal.ZERO;
                }
            }
            return Reply.ok(null);
        }));

        s.route("/identity/userpromoter/bind-promoted-sociality.action", partner(partners,
                (r, account, partner) -> bind(partners.promoted, profiles, account, r.param("content"))));

        s.route("/identity/usersalesman/bind-invited-sociality.action", IdentityRoutes.user((r, account) -> {
            if (!account.salesman) {
                return Reply.refuse("您不是业务员");
            }
            return bind(partners.invited, profiles, account, r.param("content"));
        }));

        s.route("/identity/usersalesman/load-invited-user-summarys.json?", IdentityRoutes.user((r, account) -> {
            if (!account.salesman) {
                return Reply.status(403, "not a seller");
            }
            List<Map<String, Object>> users = new ArrayList<>();
            for (Partners.Bond bond : partners.invited.of(account)) {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("time", bond.time);
                user.put("account", bond.user.mobile);
                users.add(user);
            }
            return Reply.json(page(users, start(r)));
        }));
    }

    /** Serves the route to a signed-in partner only; others are refused (or get HTTP 403). */
    private static Route partner(Partners partners, PartnerRoute route) {
        return IdentityRoutes.user((r, account) -> {
            Partners.Partner partner = partners.partners.get(account.id);
            if (partner == null) {
                return r.path.endsWith(".action") ? Reply.refuse("您还不是加盟商") : Reply.status(403, "not a partner");
            }
            return route.handle(r, account, partner);
        });
    }

    /** Binds the user whose QR content was scanned to the owner, once. */
    private static Reply bind(Partners.Bonds bonds, Profiles profiles, Store.Account owner, String content) {
        Store.Account user = profiles.bySociality(content);
        if (user == null) {
            return Reply.refuse("无效的二维码");
        }
        if (user.id == owner.id) {
            return Reply.refuse("不能绑定自己");
        }
        return bonds.bind(owner, user) ? Reply.ok(null) : Reply.refuse("该用户已被绑定");
    }

    private static BigDecimal deposit(JsonObject terms, int level) {
        return terms.getAsJsonArray("deposits").get(level - 1).getAsBigDecimal();
    }

    /** The "start" parameter as an offset, 0 when absent or not a number. */
    private static int start(Request r) {
        return r.param("start").matches("\\d{1,9}") ? Integer.parseInt(r.param("start")) : 0;
    }

    /** Up to a page of the list from the offset. */
    private static <T> List<T> page(List<T> list, int start) {
        return new ArrayList<>(list.subList(Math.min(start, list.size()), Math.min(start + PAGE, list.size())));
    }
}
