/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

/**
 * The exchanges paths of TradeApi. Their state (kept per account) belongs in a class of its own,
 * got through {@link Store#domain}.
 */
final class ExchangeRoutes {

    private ExchangeRoutes() {
    }

    static void register(StubServer s) {
    }
}
