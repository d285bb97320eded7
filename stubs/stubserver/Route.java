/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

/**
 * The handler of one path. An exception it throws becomes an HTTP 500 reply.
 */
public interface Route {
    Reply handle(Request request) throws Exception;
}
