/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The exchanges domain's market: the contracts of seed.json, every trade (the seeded past ones and
 * those matched here) and the open delegations, with the figures computed from them. A contract's
 * seeded "history" lists past days, oldest first, each a list of trades [price, quantity, type]:
 * day i of n is dated n - i days before the day the server starts, and trade j of a day's k trades
 * at 09:00 plus j * 6h / k; a seeded trade changes the open interest by +quantity when its type
 * opens (0, 1) and by -quantity when it closes (2, 3). The seeded closePrice stands for the
 * previous close only while no trade was made before today. An order of type 0 (new buy), 1 (new
 * sell), 2 (buy back a sell holding) or 3 (sell a buy holding) trades against the crossing
 * delegations of other accounts, best price first, at the resting price; a limit order's rest
 * becomes a delegation, an order at market ("" price) drops its rest.
 */
public final class Market {

    /** One contract as seeded. */
    static final class Contract {
        final int id;
        final String name;
        final String code;
        final String unit;
        final int priceStep;
        final int priceMin;
        final int priceMax;
        final int quantityMin;
        final int quantityMaxBuy;
        final int quantityMaxSell;
        final boolean opening;
        final BigDecimal closePrice;
        final JsonArray descriptions;
        /** Oldest first. */
        final List<Trade> trades = new ArrayList<>();
        /** Open delegations in arrival order. */
        final List<Delegation> book = new ArrayList<>();

        Contract(JsonObject o) {
            id = o.get("id").getAsInt();
            name = o.get("name").getAsString();
            code = o.get("code").getAsString();
            unit = o.get("unit").getAsString();
            priceStep = o.get("priceStep").getAsInt();
            priceMin = o.get("priceMin").getAsInt();
            priceMax = o.get("priceMax").getAsInt();
            quantityMin = o.get("quantityMin").getAsInt();
            quantityMaxBuy = o.get("quantityMaxBuy").getAsInt();
            quantityMaxSell = o.get("quantityMaxSell").getAsInt();
            opening = o.get("opening").getAsBoolean();
            closePrice = o.get("closePrice").getAsBigDecimal();
            descriptions = o.getAsJsonArray("descriptions");
        }
    }

    /** One trade; type is the type of the order that met the resting one. */
    static final class Trade {
        final BigDecimal price;
        final int quantity;
        final int type;
        final int disparity;
        final long time;

        Trade(BigDecimal price, int quantity, int type, int disparity, long time) {
            this.price = price;
            this.quantity = quantity;
            this.type = type;
            this.disparity = disparity;
            this.time = time;
        }

        boolean buys() {
            return type == 0 || type == 2;
        }
    }

    /** An open order: its remaining quantity at its limit price. */
    static final class Delegation {
        final int id;
        final Store.Account account;
        final Contract contract;
        final int type;
        final BigDecimal price;
        int quantity;

        Delegation(int id, Store.Account account, Contract contract, int type, BigDecimal price, int quantity) {
            this.id = id;
            this.account = account;
            this.contract = contract;
            this.type = type;
            this.price = price;
            this.quantity = quantity;
        }

        boolean buys() {
            return type == 0 || type == 2;
        }
    }

    private final Map<Integer, Contract> contracts = new LinkedHashMap<>();
    private final AtomicInteger nextDelegation = new AtomicInteger(1);
    private final int turnovers;

    Market(Store store) {
        turnovers = store.seed().getAsJsonObject("exchange").get("turnovers").getAsInt();
        LocalDate start = LocalDate.now();
        for (JsonElement e : store.seed().getAsJsonArray("contracts")) {
            Contract c = new Contract(e.getAsJsonObject());
            contracts.put(c.id, c);
            JsonArray days = e.getAsJsonObject().getAsJsonArray("history");
            for (int i = 0; days != null && i < days.size(); i++) {
                JsonArray day = days.get(i).getAsJsonArray();
                long dayStart = start(start.minusDays(days.size() - i));
                for (int j = 0; j < day.size(); j++) {
                    JsonArray t = day.get(j).getAsJsonArray();
                    int quantity = t.get(1).getAsInt();
                    int type = t.get(2).getAsInt();
                    long time = dayStart + 9 * 3600000L + j * 6 * 3600000L / day.size();
                    c.trades.add(new Trade(t.get(0).getAsBigDecimal(), quantity, type, type < 2 ? quantity : -quantity, time));
                }
            }
        }
    }

    synchronized List<Contract> contracts() {
        return new ArrayList<>(contracts.values());
    }

    /** The contract by its id as sent, or null. */
    synchronized Contract contract(String id) {
        try {
            return contracts.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The latest price: the last trade's, else the seeded previous close. */
    synchronized BigDecimal price(Contract c) {
        return c.trades.isEmpty() ? c.closePrice : c.trades.get(c.trades.size() - 1).price;
    }

    /** The figures the market list, the detail and the order screen share. */
    synchronized Map<String, Object> quote(Contract c) {
        long today = start(LocalDate.now());
        BigDecimal close = c.closePrice;
        List<Trade> todays = new ArrayList<>();
        for (Trade t : c.trades) {
            if (t.time < today) {
                close = t.price;
            } else {
                todays.add(t);
            }
        }
        BigDecimal price = price(c);
        BigDecimal open = todays.isEmpty() ? price : todays.get(0).price;
        BigDecimal high = open;
        BigDecimal low = open;
        BigDecimal value = BigDecimal.ZERO;
        int volume = 0;
        for (Trade t : todays) {
            high = high.max(t.price);
            low = low.min(t.price);
            value = value.add(t.price.multiply(BigDecimal.valueOf(t.quantity)));
            volume += t.quantity;
        }
        BigDecimal rise = price.subtract(close);
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("id", c.id);
        q.put("name", c.name);
        q.put("code", c.code);
        q.put("unit", c.unit);
        q.put("price", price.toPlainString());
        q.put("quantity", String.valueOf(volume));
        q.put("turnoverQuantity", String.valueOf(volume));
        q.put("openPrice", open.toPlainString());
        q.put("closePrice", close.toPlainString());
        q.put("highestPrice", high.toPlainString());
        q.put("lowestPrice", low.toPlainString());
        q.put("averagePrice", (volume == 0 ? price : value.divide(BigDecimal.valueOf(volume), 2, RoundingMode.HALF_UP)).toPlainString());
        q.put("riseAmount", rise.toPlainString());
        q.put("riseScale", rise.multiply(BigDecimal.valueOf(100)).divide(close, 2, RoundingMode.HALF_UP).toPlainString());
        best(q, c, true);
        best(q, c, false);
        return q;
    }

    /** Puts the best price of one side and the quantity offered at it (0 and 0 when none). */
    private void best(Map<String, Object> q, Contract c, boolean buys) {
        BigDecimal best = null;
        int quantity = 0;
        for (Delegation d : c.book) {
            if (d.buys() == buys) {
                int order = best == null ? 1 : d.price.compareTo(best) * (buys ? 1 : -1);
                if (order > 0) {
                    best = d.price;
                    quantity = 0;
                }
                quantity += order >= 0 ? d.quantity : 0;
            }
        }
        String side = buys ? "buy" : "sell";
        q.put(side + "Price", best == null ? "0" : best.toPlainString());
        q.put(side + "Quantity", quantity);
    }

    /**
     * The contract's market detail: the quote, the server time, its latest trades newest first, a
     * point per minute of today's trades (last price, running average, buy, sell and total volume)
     * and a bar per day of all its trades.
     */
    synchronized Map<String, Object> detail(Contract c) {
        Map<String, Object> q = quote(c);
        q.put("buyprice", q.get("buyPrice"));
        q.put("currentTime", String.valueOf(System.currentTimeMillis()));
        List<Map<String, Object>> latest = new ArrayList<>();
        for (int i = c.trades.size() - 1; i >= 0 && latest.size() < turnovers; i--) {
            Trade t = c.trades.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("price", t.price.toPlainString());
            row.put("quantity", String.valueOf(t.quantity));
            row.put("disparity", String.valueOf(t.disparity));
            row.put("time", String.valueOf(t.time));
            row.put("type", String.valueOf(t.type));
            latest.add(row);
        }
        q.put("turnovers", latest);
        long today = start(LocalDate.now());
        List<Map<String, Object>> minutes = new ArrayList<>();
        List<Map<String, Object>> days = new ArrayList<>();
        BigDecimal value = BigDecimal.ZERO;
        int volume = 0;
        Map<String, Object> minute = null;
        Map<String, Object> day = null;
        for (Trade t : c.trades) {
            long dayStart = start(Instant.ofEpochMilli(t.time).atZone(ZoneId.systemDefault()).toLocalDate());
            if (day == null || !day.get("time").equals(dayStart)) {
                day = new LinkedHashMap<>();
                day.put("time", dayStart);
                day.put("open", t.price);
                day.put("highest", t.price);
                day.put("lowest", t.price);
                day.put("volume", 0);
                days.add(day);
            }
            day.put("close", t.price);
            day.put("highest", t.price.max((BigDecimal) day.get("highest")));
            day.put("lowest", t.price.min((BigDecimal) day.get("lowest")));
            day.put("volume", (Integer) day.get("volume") + t.quantity);
            if (t.time < today) {
                continue;
            }
            long minuteStart = t.time - t.time % 60000;
            if (minute == null || !minute.get("time").equals(minuteStart)) {
                minute = new LinkedHashMap<>();
                minute.put("time", minuteStart);
                minute.put("buy", 0);
                minute.put("sell", 0);
                minute.put("volume", 0);
                minutes.add(minute);
            }
            value = value.add(t.price.multiply(BigDecimal.valueOf(t.quantity)));
            volume += t.quantity;
            minute.put("price", t.price);
            minute.put("average", value.divide(BigDecimal.valueOf(volume), 2, RoundingMode.HALF_UP));
            String side = t.buys() ? "buy" : "sell";
            minute.put(side, (Integer) minute.get(side) + t.quantity);
            minute.put("volume", (Integer) minute.get("volume") + t.quantity);
        }
        for (Map<String, Object> d : days) {
            d.put("volume", String.valueOf(d.get("volume")));
        }
        q.put("trendInMinutes", minutes);
        q.put("trendInDays", days);
        return q;
    }

    /** The account's open delegations, newest first. */
    synchronized List<Delegation> delegations(Store.Account account) {
        List<Delegation> mine = new ArrayList<>();
        for (Contract c : contracts.values()) {
            for (Delegation d : c.book) {
                if (d.account.id == account.id) {
                    mine.add(d);
                }
            }
        }
        mine.sort(Comparator.comparingInt((Delegation d) -> d.id).reversed());
        return mine;
    }

    /** The quantity of the account's open delegations of these types on the contract. */
    synchronized int pending(Store.Account account, Contract c, int typeA, int typeB) {
        int quantity = 0;
        for (Delegation d : c.book) {
            if (d.account.id == account.id && (d.type == typeA || d.type == typeB)) {
                quantity += d.quantity;
            }
        }
        return quantity;
    }

    /** Places an order; null when done, else why it was refused. */
    synchronized String place(Store.Account account, TradingAccounts accounts, String contract, String typeText,
                              String priceText, String quantityText) {
        Contract c = contract(contract);
        int type = number(typeText);
        int quantity = number(quantityText);
        if (c == null || type < 0 || type > 3) {
            return "合约或委托类型不存在";
        }
        int max = type == 0 ? c.quantityMaxBuy : c.quantityMaxSell;
        if (!c.opening) {
            return "交易合约已经收盘";
        } else if (quantity < c.quantityMin || quantity > max) {
            return "交易数量必须在" + c.quantityMin + "-" + max + "之间";
        }
        BigDecimal limit = null;
        if (!priceText.isEmpty()) {
            limit = decimal(priceText);
            if (limit == null || limit.compareTo(BigDecimal.valueOf(c.priceMin)) < 0
                    || limit.compareTo(BigDecimal.valueOf(c.priceMax)) > 0) {
                return "买卖金额必须在" + c.priceMin + "-" + c.priceMax + "之间";
            } else if (limit.remainder(BigDecimal.valueOf(c.priceStep)).signum() != 0) {
                return "买卖金额必须是" + c.priceStep + "的倍数!";
            }
        }
        TradingAccounts.Trader trader = accounts.of(account);
        if (type >= 2 && quantity > accounts.holding(trader, c, type == 2) - pending(account, c, type, type)) {
            return "转手数量不能超过当前持有数量";
        }
        boolean buys = type == 0 || type == 2;
        List<Delegation> opposite = new ArrayList<>();
        for (Delegation d : c.book) {
            if (d.account.id != account.id && d.buys() != buys
                    && (limit == null || d.price.compareTo(limit) * (buys ? 1 : -1) <= 0)) {
                opposite.add(d);
            }
        }
        opposite.sort((a, b) -> a.price.compareTo(b.price) * (buys ? 1 : -1) != 0
                ? a.price.compareTo(b.price) * (buys ? 1 : -1) : a.id - b.id);
        int left = quantity;
        BigDecimal value = BigDecimal.ZERO;
        for (Delegation d : opposite) {
            int take = Math.min(left, d.quantity);
            value = value.add(d.price.multiply(BigDecimal.valueOf(take)));
            left -= take;
        }
        if (limit == null && left == quantity) {
            return "暂无可成交的委托";
        } else if (limit != null) {
            value = value.add(limit.multiply(BigDecimal.valueOf(left)));
        }
        if (type < 2 && accounts.charge(value).compareTo(trader.capital) > 0) {
            return "可用资金不足";
        }
        left = quantity;
        for (Delegation d : opposite) {
            int take = Math.min(left, d.quantity);
            if (take == 0) {
                break;
            }
            fill(accounts, c, account, type, d, take);
            left -= take;
            d.quantity -= take;
            if (d.quantity == 0) {
                c.book.remove(d);
            }
        }
        if (limit != null && left > 0) {
            c.book.add(new Delegation(nextDelegation.getAndIncrement(), account, c, type, limit, left));
            if (type < 2) {
                accounts.freeze(trader, c, type == 1, limit, left);
            }
        }
        return null;
    }

    /** Trades q at the resting delegation's price and books it for both accounts. */
    private void fill(TradingAccounts accounts, Contract c, Store.Account taker, int type, Delegation resting, int q) {
        book(accounts, accounts.of(taker), c, type, resting.price, q, true);
        book(accounts, accounts.of(resting.account), c, resting.type, resting.price, q, false);
        int opens = (type < 2 ? 1 : 0) + (resting.type < 2 ? 1 : 0);
        c.trades.add(new Trade(resting.price, q, type, opens == 2 ? q : opens == 0 ? -q : 0, System.currentTimeMillis()));
    }

    private void book(TradingAccounts accounts, TradingAccounts.Trader trader, Contract c, int type, BigDecimal price,
                      int q, boolean charge) {
        if (type < 2) {
            accounts.open(trader, c, type == 1, price, q, charge);
        } else {
            accounts.close(trader, c, type == 2, price, q);
        }
    }

    /** Revokes one of the account's delegations, returning what its rest had frozen. */
    synchronized boolean revoke(Store.Account account, TradingAccounts accounts, String id) {
        for (Contract c : contracts.values()) {
            for (Delegation d : c.book) {
                if (d.account.id == account.id && String.valueOf(d.id).equals(id.trim())) {
                    c.book.remove(d);
                    if (d.type < 2) {
                        accounts.refund(accounts.of(account), c, d.type == 1, d.price, d.quantity);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    static long start(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The whole number sent, or -1. */
    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static BigDecimal decimal(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
