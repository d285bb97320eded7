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
import java.util.concurrent.ConcurrentHashMap;

/**
 * The exchanges domain's trading accounts, one per user: the simulated capital (seeded with
 * exchange.startCapital, record type 0), the holdings per contract and side with their cost,
 * margin and stop prices, the capital records and when the pay password was last verified. An
 * opening order freezes its margin (marginScale of its value) and fee (feeScale); closing a
 * holding returns its share of margin and settles the profit, less a fee. Record types are those
 * BlanceAdapter labels; real funds are the payment wallet's balance, converted at convertRate
 * simulated per real unit.
 */
public final class TradingAccounts {

    /** A holding of one contract on one side, with its optional take-profit and stop-loss. */
    static final class Position {
        final Market.Contract contract;
        final boolean sell;
        int quantity;
        BigDecimal cost = BigDecimal.ZERO;
        BigDecimal margin = BigDecimal.ZERO;
        String profitPrice;
        String profitQuantity;
        String lossPrice;
        String lossQuantity;

        Position(Market.Contract contract, boolean sell) {
            this.contract = contract;
            this.sell = sell;
        }
    }

    /** One change of the capital and the capital after it. */
    static final class Record {
        final long time = System.currentTimeMillis();
        final BigDecimal amount;
        final BigDecimal balance;
        final int type;
        final String code;

        Record(BigDecimal amount, BigDecimal balance, int type, String code) {
            this.amount = amount;
            this.balance = balance;
            this.type = type;
            this.code = code;
        }
    }

    /** One user's trading account. */
    static final class Trader {
        BigDecimal capital = BigDecimal.ZERO;
        final Map<Integer, Position> positions = new LinkedHashMap<>();
        final List<Record> records = new ArrayList<>();
        long verifiedUntil;
    }

    private final Store store;
    private final Map<Integer, Trader> traders = new ConcurrentHashMap<>();
    private final BigDecimal startCapital;
    private final BigDecimal marginScale;
    private final BigDecimal feeScale;
    final BigDecimal rate;
    private final long verifiedMillis;
    private final int pageSize;

    TradingAccounts(Store store) {
        this.store = store;
        JsonObject exchange = store.seed().getAsJsonObject("exchange");
        startCapital = exchange.get("startCapital").getAsBigDecimal();
        marginScale = exchange.get("marginScale").getAsBigDecimal();
        feeScale = exchange.get("feeScale").getAsBigDecimal();
        rate = exchange.get("convertRate").getAsBigDecimal();
        verifiedMillis = exchange.get("verifiedMinutes").getAsLong() * 60000L;
        pageSize = exchange.get("pageSize").getAsInt();
    }

    synchronized Trader of(Store.Account account) {
        Trader trader = traders.get(account.id);
        if (trader == null) {
            trader = new Trader();
            traders.put(account.id, trader);
            record(trader, startCapital, 0, "");
        }
        return trader;
    }

    private void record(Trader trader, BigDecimal amount, int type, String code) {
        if (amount.signum() != 0) {
            trader.capital = trader.capital.add(amount);
            trader.records.add(new Record(amount, trader.capital, type, code));
        }
    }

    private BigDecimal margin(BigDecimal value) {
        return value.multiply(marginScale).setScale(2, RoundingMode.HALF_UP);
    }

    private BigDecimal fee(BigDecimal value) {
        return value.multiply(feeScale).setScale(2, RoundingMode.HALF_UP);
    }

    /** What opening orders of this value freeze: margin and fee. */
    BigDecimal charge(BigDecimal value) {
        return margin(value).add(fee(value));
    }

    private static int key(Market.Contract c, boolean sell) {
        return c.id * 2 + (sell ? 1 : 0);
    }

    synchronized int holding(Trader trader, Market.Contract c, boolean sell) {
        Position p = trader.positions.get(key(c, sell));
        return p == null ? 0 : p.quantity;
    }

    /** Takes the margin and fee of opening q at the price (records 10, 11 or 12, 13). */
    synchronized void freeze(Trader trader, Market.Contract c, boolean sell, BigDecimal price, int q) {
        BigDecimal value = price.multiply(BigDecimal.valueOf(q));
        record(trader, margin(value).negate(), sell ? 12 : 10, c.code);
        record(trader, fee(value).negate(), sell ? 13 : 11, c.code);
    }

    /** Adds q at the price to a holding; charge first takes its margin and fee. */
    synchronized void open(Trader trader, Market.Contract c, boolean sell, BigDecimal price, int q, boolean charge) {
        BigDecimal value = price.multiply(BigDecimal.valueOf(q));
        if (charge) {
            freeze(trader, c, sell, price, q);
        }
        Position p = trader.positions.computeIfAbsent(key(c, sell), k -> new Position(c, sell));
        p.quantity += q;
        p.cost = p.cost.add(value);
        p.margin = p.margin.add(margin(value));
    }

    /** Returns what an opening delegation's rest had frozen (records 14, 15 or 16, 17). */
    synchronized void refund(Trader trader, Market.Contract c, boolean sell, BigDecimal price, int q) {
        BigDecimal value = price.multiply(BigDecimal.valueOf(q));
        record(trader, margin(value), sell ? 16 : 14, c.code);
        record(trader, fee(value), sell ? 17 : 15, c.code);
    }

    /**
     * Closes q of a holding at the price: its share of margin back (22 buy side, 23 sell side), the
     * fee (25, 24) and the profit against its cost (27, 26).
     */
    synchronized void close(Trader trader, Market.Contract c, boolean sell, BigDecimal price, int q) {
        Position p = trader.positions.get(key(c, sell));
        BigDecimal cost = share(p.cost, q, p.quantity);
        BigDecimal margin = share(p.margin, q, p.quantity);
        BigDecimal value = price.multiply(BigDecimal.valueOf(q));
        record(trader, margin, sell ? 23 : 22, c.code);
        record(trader, fee(value).negate(), sell ? 24 : 25, c.code);
        record(trader, sell ? cost.subtract(value) : value.subtract(cost), sell ? 26 : 27, c.code);
        p.quantity -= q;
        p.cost = p.cost.subtract(cost);
        p.margin = p.margin.subtract(margin);
        if (p.quantity == 0) {
            trader.positions.remove(key(c, sell));
        }
    }

    private static BigDecimal share(BigDecimal total, int q, int of) {
        return q == of ? total : total.multiply(BigDecimal.valueOf(q)).divide(BigDecimal.valueOf(of), 2, RoundingMode.HALF_UP);
    }

    /**
     * The account summary: total assets (capital, frozen, margin and floating profit), margin,
     * profit and a row per holding, as MyAccountData reads it. Takes the market's lock first, as
     * orders do.
     */
    Map<String, Object> summary(Store.Account account, Market market) {
        synchronized (market) {
            return summaryLocked(account, market);
        }
    }

    private synchronized Map<String, Object> summaryLocked(Store.Account account, Market market) {
        Trader trader = of(account);
        BigDecimal total = trader.capital;
        BigDecimal deposit = BigDecimal.ZERO;
        for (Market.Delegation d : market.delegations(account)) {
            if (d.type < 2) {
                BigDecimal value = d.price.multiply(BigDecimal.valueOf(d.quantity));
                total = total.add(charge(value));
                deposit = deposit.add(margin(value));
            }
        }
        BigDecimal profit = BigDecimal.ZERO;
        BigDecimal costs = BigDecimal.ZERO;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Position p : trader.positions.values()) {
            Market.Contract c = p.contract;
            BigDecimal price = market.price(c);
            BigDecimal value = price.multiply(BigDecimal.valueOf(p.quantity));
            BigDecimal gain = p.sell ? p.cost.subtract(value) : value.subtract(p.cost);
            profit = profit.add(gain);
            costs = costs.add(p.cost);
            deposit = deposit.add(p.margin);
            total = total.add(p.margin).add(gain);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(c.id));
            row.put("opening", String.valueOf(c.opening));
            row.put("name", c.name);
            row.put("code", c.code);
            row.put("price", price.toPlainString());
            row.put("cost", p.cost.divide(BigDecimal.valueOf(p.quantity), 2, RoundingMode.HALF_UP).toPlainString());
            row.put("priceStep", String.valueOf(c.priceStep));
            row.put("profitPrice", p.profitPrice);
            row.put("profitQuantity", p.profitQuantity);
            row.put("lossPrice", p.lossPrice);
            row.put("lossQuantity", p.lossQuantity);
            row.put("holding", String.valueOf(p.quantity));
            row.put("entrust", String.valueOf(p.sell ? market.pending(account, c, 1, 2) : market.pending(account, c, 0, 3)));
            row.put("isSell", String.valueOf(p.sell));
            row.put("profitAmount", gain.setScale(2, RoundingMode.HALF_UP).toPlainString());
            row.put("profitScale", gain.multiply(BigDecimal.valueOf(100)).divide(p.cost, 2, RoundingMode.HALF_UP).toPlainString());
            rows.add(row);
        }
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("capital", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        summary.put("depositAmount", deposit.setScale(2, RoundingMode.HALF_UP).toPlainString());
        summary.put("profitAmount", profit.setScale(2, RoundingMode.HALF_UP).toPlainString());
        summary.put("profitScale", costs.signum() == 0 ? 0 : profit.multiply(BigDecimal.valueOf(100)).divide(costs, 0, RoundingMode.DOWN).intValue());
        summary.put("contracts", rows);
        return summary;
    }

    /**
     * Sets the take-profit and stop-loss of the buy (type "0") or sell ("1") holding; "" clears a
     * value. Null when done, else why not.
     */
    synchronized String safeguard(Store.Account account, Market.Contract c, String type, String profitPrice,
                                  String profitQuantity, String lossPrice, String lossQuantity) {
        Position p = c == null ? null : of(account).positions.get(key(c, "1".equals(type)));
        if (p == null) {
            return "没有该合约的持仓";
        }
        String[] values = {profitPrice, profitQuantity, lossPrice, lossQuantity};
        for (int i = 0; i < values.length; i++) {
            values[i] = values[i].trim().isEmpty() ? null : values[i].trim();
            if (values[i] != null && Market.decimal(values[i]) == null) {
                return "止盈止损的价格和数量须为数字";
            }
        }
        p.profitPrice = values[0];
        p.profitQuantity = values[1];
        p.lossPrice = values[2];
        p.lossQuantity = values[3];
        return null;
    }

    /**
     * A page of the records, newest first, from start. The balance bill shows the capital after
     * each; the turnover records show the contract code and number transfers in and out 1 and 2.
     */
    synchronized List<Map<String, Object>> records(Store.Account account, String start, boolean balanceBill) {
        List<Record> records = of(account).records;
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = records.size() - 1 - Math.max(0, Market.number(start)); i >= 0 && page.size() < pageSize; i--) {
            Record r = records.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("time", String.valueOf(r.time));
            row.put("amount", r.amount.toPlainString());
            if (balanceBill) {
                row.put("balance", r.balance.toPlainString());
                row.put("type", String.valueOf(r.type));
            } else {
                row.put("code", r.code);
                row.put("type", String.valueOf(r.type == 5 ? 1 : r.type == 6 ? 2 : r.type));
            }
            page.add(row);
        }
        return page;
    }

    /** What can be converted: the simulated capital, the real balance and the rate. */
    synchronized Map<String, Object> convertible(Store.Account account) {
        Map<String, Object> ready = new LinkedHashMap<>();
        ready.put("capital", of(account).capital.setScale(2, RoundingMode.HALF_UP).toPlainString());
        ready.put("balance", wallets().of(account).balance.setScale(2, RoundingMode.HALF_UP).toPlainString());
        ready.put("rate", rate.toPlainString());
        return ready;
    }

    /**
     * Type "0" turns simulated capital into real funds (amount / rate, record 6), type "1" real
     * funds into capital (amount * rate, record 5). Null when done, else why not.
     */
    synchronized String convert(Store.Account account, String type, String amountText) {
        Trader trader = of(account);
        BigDecimal amount = Market.decimal(amountText);
        if (amount == null || amount.signum() <= 0 || !("0".equals(type) || "1".equals(type))) {
            return "请输入兑换金额";
        } else if ("0".equals(type)) {
            if (amount.compareTo(trader.capital) > 0) {
                return "兑换金额超过可兑换的模拟资金";
            }
            record(trader, amount.negate(), 6, "");
            wallets().add(account, amount.divide(rate, 2, RoundingMode.HALF_UP), "从模拟交易转入");
        } else {
            if (!wallets().take(account, amount, "转出到模拟交易")) {
                return "兑换金额超过可兑换的真实资金";
            }
            record(trader, amount.multiply(rate), 5, "");
        }
        return null;
    }

    /**
     * The gate before trading: key "2" profile incomplete, "3" not verified, "4" no pay password,
     * "0" verified with value the milliseconds it still holds, else "1" (ask for it).
     */
    synchronized Map<String, Object> gate(Store.Account account) {
        Profiles.Profile profile = store.domain(Profiles.class, Profiles::new).of(account);
        long left = of(account).verifiedUntil - System.currentTimeMillis();
        String key = profile.identity == 0 ? "2" : profile.state != 4 ? "3"
                : wallets().of(account).payPassword == null ? "4" : left > 0 ? "0" : "1";
        return Reply.pair(key, String.valueOf(Math.max(0, left)));
    }

    /** Checks the pay password; on a match it holds for verifiedMinutes. Null when done, else why not. */
    synchronized String verify(Store.Account account, String password) {
        String payPassword = wallets().of(account).payPassword;
        if (payPassword == null) {
            return "请设置支付密码";
        } else if (password.isEmpty() || !password.equals(payPassword)) {
            return "支付密码错误";
        }
        of(account).verifiedUntil = System.currentTimeMillis() + verifiedMillis;
        return null;
    }

    long verifiedMillis() {
        return verifiedMillis;
    }

    private Wallets wallets() {
        return store.domain(Wallets.class, Wallets::new);
    }
}
