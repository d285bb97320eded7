/*
 * The replacement for the app's backend, which cannot be had: a small HTTP server that serves the
 * paths of api/url/*Api.java from state kept in memory and seeded from seed.json.
 */
package stubserver;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server. Each domain registers its paths from its own class (IdentityRoutes,
 * PaymentRoutes, ExchangeRoutes) with {@link #route}; a path is matched exactly, or by prefix when
 * it was registered ending in "/". Run on its own with {@code java stubserver.StubServer [port]}
 * (port 18093 by default, the app's setting server_url). The seeded seller account is
 * 13800000000 with the password 123456.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 18093;

    private final Store store;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private HttpServer http;
    private ExecutorService executor;

    private StubServer() throws IOException {
        try (Reader seed = new InputStreamReader(open("/seed.json"), StandardCharsets.UTF_8)) {
            store = new Store(JsonParser.parseReader(seed).getAsJsonObject());
        }
        IdentityRoutes.register(this);
        PaymentRoutes.register(this);
        ExchangeRoutes.register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port (see {@link #port()}). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::serve);
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("StubServer listening on http://127.0.0.1:" + server.port());
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    /**
     * Registers the handler of a path, written as in the Api interfaces (a trailing "?" is dropped);
     * returns the handler it replaces, or null.
     */
    public Route route(String path, Route route) {
        return routes.put(path.endsWith("?") ? path.substring(0, path.length() - 1) : path, route);
    }

    /** A resource on the class path, such as "/seed.json". */
    public static InputStream open(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource " + name);
        }
        return in;
    }

    /** "Sends" a six-digit SMS code: keeps it for {@link #lastSmsCode} and prints it to the log. */
    public String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }

    /** The last code sent to the mobile, or null. */
    public String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private Route find(String path) {
        Route route = routes.get(path);
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (route == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                route = e.getValue();
            }
        }
        return route;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Route route = find(exchange.getRequestURI().getPath());
            reply = route == null ? Reply.status(404, "no such path")
                    : route.handle(new Request(this, exchange));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
