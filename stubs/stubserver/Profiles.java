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
    }

    private final Map<Integer, Profile> profiles = new ConcurrentHashMap<>();

    Profiles(Store store) {
    }

    public Profile of(Store.Account account) {
        return profiles.computeIfAbsent(account.id, k -> new Profile());
    }
}
