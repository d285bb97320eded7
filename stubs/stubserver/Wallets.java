/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The payment domain's state: each account's wallet (balance, pay password). Other domains reach
 * it with {@code store.domain(Wallets.class, Wallets::new)}.
 */
public final class Wallets {

    /** One account's wallet. */
    public static final class Wallet {
        public BigDecimal balance = BigDecimal.ZERO;
        public String payPassword;
    }

    private final Map<Integer, Wallet> wallets = new ConcurrentHashMap<>();

    Wallets(Store store) {
    }

    public Wallet of(Store.Account account) {
        return wallets.computeIfAbsent(account.id, k -> new Wallet());
    }

    /** Adds to the balance (a negative amount takes from it); records it as a balance entry. */
    public synchronized void add(Store.Account account, BigDecimal amount, String note) {
        Wallet w = of(account);
        w.balance = w.balance.add(amount);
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
