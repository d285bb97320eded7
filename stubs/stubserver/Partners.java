/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The partner programme's state: partners (level, deposit, commission balance and its entries),
 * the users each partner bound by scanning their QR code, and the users each seller invited.
 * Other domains reach it with {@code store.domain(Partners.class, Partners::new)}.
 */
public final class Partners {

    /** One partner: level 1..3, the deposit paid, commission earned and not yet extracted. */
    static final class Partner {
        final int level;
        final BigDecimal deposit;
        BigDecimal incomes = BigDecimal.ZERO;
        BigDecimal balance = BigDecimal.ZERO;
        BigDecimal charges = BigDecimal.ZERO;
        final Set<Integer> activeUsers = new HashSet<>();
        /** Commission (type 1) and extraction (type 2) entries, newest first. */
        final List<Map<String, Object>> entries = new ArrayList<>();

        Partner(int level, BigDecimal deposit) {
            this.level = level;
            this.deposit = deposit;
        }
    }

    /** A user bound to an owner (partner or seller), and when. */
    static final class Bond {
        final Store.Account user;
        final long time = System.currentTimeMillis();

        Bond(Store.Account user) {
            this.user = user;
        }
    }

    /** Bindings of one kind: each user to one owner at most; each owner's users, newest first. */
    static final class Bonds {
        private final Map<Integer, Store.Account> ownerOf = new HashMap<>();
        private final Map<Integer, List<Bond>> users = new HashMap<>();

        /** Binds the user to the owner; false when the user is already bound. */
        synchronized boolean bind(Store.Account owner, Store.Account user) {
            if (ownerOf.putIfAbsent(user.id, owner) != null) {
                return false;
            }
            users.computeIfAbsent(owner.id, k -> new ArrayList<>()).add(0, new Bond(user));
            return true;
        }

        synchronized Store.Account owner(Store.Account user) {
            return ownerOf.get(user.id);
        }

        synchronized List<Bond> of(Store.Account owner) {
            return new ArrayList<>(users.getOrDefault(owner.id, Collections.emptyList()));
        }
    }

    final Map<Integer, Partner> partners = new ConcurrentHashMap<>();
    final Bonds promoted = new Bonds();
    final Bonds invited = new Bonds();
    /** The programme's terms from the seed: deposits, rates, thresholds and explanations. */
    final JsonObject terms;

    Partners(Store store) {
        terms = store.seed().getAsJsonObject("promoter");
    }

    /**
     * A user's paid recharge: it counts toward the charges of the partner the user is bound to,
     * and the partner earns the level's rate of it as commission.
     */
    public synchronized void recharged(Store.Account user, BigDecimal amount) {
        Store.Account owner = promoted.owner(user);
        Partner partner = owner == null ? null : partners.get(owner.id);
        if (partner == null) {
            return;
        }
        BigDecimal rate = terms.getAsJsonArray("rates").get(partner.level - 1).getAsBigDecimal();
        BigDecimal commission = amount.multiply(rate).setScale(2, RoundingMode.HALF_UP);
        partner.charges = partner.charges.add(amount);
        partner.activeUsers.add(user.id);
        partner.incomes = partner.incomes.add(commission);
        partner.balance = partner.balance.add(commission);
        partner.entries.add(0, entry(1, commission));
    }

    /** A balance entry as the app lists it. */
    static Map<String, Object> entry(int type, BigDecimal amount) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("type", type);
        entry.put("amount", amount);
        entry.put("time", System.currentTimeMillis());
        return entry;
    }
}
