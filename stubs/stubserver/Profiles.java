/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The identity domain's profile state per account. Other domains reach it with
 * {@code store.domain(Profiles.class, Profiles::new)}.
 */
public final class Profiles {

    /** One account's profile. state: 1 may apply, 2 waiting, 3 in review, 4 verified. */
    public static final class Profile {
        public volatile int state = 1;
        /** 0 not chosen, 1 car owner, 2 cargo owner. */
        public volatile int identity;
        public volatile boolean promoter;
        /** The saved profile fields by the app's keys (text, and relative paths of pictures). */
        final Map<String, String> details = new ConcurrentHashMap<>();
        /** The text the user's QR code holds, which binds the user when another scans it. */
        volatile String sociality;
    }

    private final Store store;
    private final Map<Integer, Profile> profiles = new ConcurrentHashMap<>();
    private final Map<String, Store.Account> bySociality = new ConcurrentHashMap<>();

    Profiles(Store store) {
        this.store = store;
    }

    public Profile of(Store.Account account) {
        return profiles.computeIfAbsent(account.id, k -> new Profile());
    }

    /** The account's QR content, made on first use: a short random code. */
    synchronized String sociality(Store.Account account) {
        Profile profile = of(account);
        while (profile.sociality == null) {
            String code = store.secret().substring(0, 12);
            if (bySociality.putIfAbsent(code, account) == null) {
                profile.sociality = code;
            }
        }
        return profile.sociality;
    }

    /** The account whose QR content this is, or null. */
    Store.Account bySociality(String content) {
        return content == null ? null : bySociality.get(content.trim());
    }
}
