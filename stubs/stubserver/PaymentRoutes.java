/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

/**
 * The payment paths of PaymentApi. Their state (kept per account) belongs in a class of its own,
 * got through {@link Store#domain}.
 */
final class PaymentRoutes {

    private PaymentRoutes() {
    }

    static void register(StubServer s) {
    }
}
