/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SMS checks of sign-up and password reset, and the reset keys a passed check gives: each is
 * tied to a mobile, lives {@link #lifetime} milliseconds and is used once.
 */
final class Verifications {

    /** A code (or reset key) sent for a purpose to a mobile. */
    private static final class Check {
        final String purpose;
        final String mobile;
        final String code;
        final long sent = System.currentTimeMillis();

        Check(String purpose, String mobile, String code) {
            this.purpose = purpose;
            this.mobile = mobile;
            this.code = code;
        }
    }

    /** How long a code or reset key stays good: 5 minutes. */
    volatile long lifetime = 5 * 60 * 1000L;
    private final Store store;
    private final AtomicInteger nextId = new AtomicInteger(1000);
    private final Map<String, Check> checks = new ConcurrentHashMap<>();

    Verifications(Store store) {
        this.store = store;
    }

    /** Sends a code to the mobile by SMS and returns the verifyId it is checked under. */
    int send(StubServer server, String purpose, String mobile) {
        int id = nextId.getAndIncrement();
        checks.put(String.valueOf(id), new Check(purpose, mobile, server.sendSms(mobile)));
        return id;
    }

    /** A reset key for the mobile, good for one reset. */
    String resetKey(String mobile) {
        String key = store.secret();
        checks.put(key, new Check("resetKey", mobile, key));
        return key;
    }

    /**
     * True, and the code used up, when the check under the id was sent for this purpose to this
     * mobile, holds this code and has not expired.
     */
    boolean use(String purpose, String id, String mobile, String code) {
        Check check = checks.get(id);
        if (check == null || !check.purpose.equals(purpose) || !check.mobile.equals(mobile)) {
            return false;
        }
        if (System.currentTimeMillis() - check.sent >= lifetime) {
            checks.remove(id, check);
            return false;
        }
        return check.code.equals(code) && checks.remove(id, check);
    }
}
