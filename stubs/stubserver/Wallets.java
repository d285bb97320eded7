/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The payment domain's state: each account's wallet (balance, pay password, bank cards,
 * recharges, withdrawals and balance records). Other domains reach it with
 * {@code store.domain(Wallets.class, Wallets::new)}; changes are made while holding this object.
 */
public final class Wallets {

    /** The balance bill's labels as the app shows them; a record's type is its note's index here. */
    static final List<String> TYPES = Arrays.asList("持平", "冻结", "解冻", "锁定", "解锁", "平台增加", "平台减少",
            "奖励", "处罚", "赠送", "扣除", "充值", "提现", "从模拟交易转入", "转出到模拟交易", "从真实交易转入",
            "转出到真实交易", "加盟费返还", "支付加盟费", "转入佣金收入", "返还佣金收入");

    /** One account's wallet. */
    public static final class Wallet {
        public BigDecimal balance = BigDecimal.ZERO;
        public String payPassword;
        final List<Map<String, Object>> cards = new ArrayList<>();
        final List<Map<String, Object>> records = new ArrayList<>();
        final List<Map<String, Object>> withdrawals = new ArrayList<>();
        final Map<String, Recharge> recharges = new HashMap<>();
        String verifyId;
        String verifyCode;
        String resetKey;
    }

    /** A recharge applied for: paid once the payment SDK's outcome says so. */
    static final class Recharge {
        final BigDecimal amount;
        final String provider;
        boolean paid;

        Recharge(BigDecimal amount, String provider) {
            this.amount = amount;
            this.provider = provider;
        }
    }

    final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, Wallet> wallets = new ConcurrentHashMap<>();

    Wallets(Store store) {
    }

    public Wallet of(Store.Account account) {
        return wallets.computeIfAbsent(account.id, k -> new Wallet());
    }

    /**
     * Adds to the balance (a negative amount takes from it) and records it as a balance entry;
     * the note is one of {@link #TYPES}, else the entry is a platform increase or decrease.
     */
    public synchronized void add(Store.Account account, BigDecimal amount, String note) {
        Wallet w = of(account);
        w.balance = w.balance.add(amount);
        int type = TYPES.indexOf(note);
        Map<String, Object> record = new HashMap<>();
        record.put("time", System.currentTimeMillis());
        record.put("amount", amount.toPlainString());
        record.put("balance", w.balance.toPlainString());
        record.put("type", type >= 0 ? type : amount.signum() < 0 ? 6 : 5);
        w.records.add(record);
    }

    /** Takes the amount when the balance covers it; false, and nothing taken, otherwise. */
    public synchronized boolean take(Store.Account account, BigDecimal amount, String note) {
        Wallet w = of(account);
        if (w.balance.compareTo(amount) < 0) {
            return false;
        }
        add(account, amount.negate(), note);
        return true;
    }
}
