package com.privitia.expresstrade.api.net;

import android.content.Context;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * HttpEngine against a tiny server on the port of R.string.server_url: replies come back as sent,
 * a non-OK status is an error, a refused connection sets "netError", an upload stores its path.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {
    /**
     * The envelope answer for .action paths: code 0, a message and a value.
     */
    private static final String ENVELOPE = "{\"code\":0,\"message\":\"ok\",\"value\":\"token-1\"}";
    /**
     * What params() becomes when form-encoded in insertion order: the space as '+', '&' as %26 and
     * the nickname as UTF-8 percent escapes.
     */
    private static final String ENCODED = "userToken=a+b%26c&nickname=%E5%BC%A0%E4%B8%89";
    /**
     * An answer without the envelope, given to paths that do not end in .action, such as the
     * start-up args .json path.
     */
    private static final String BARE = "{\"updateTokenInterval\":60,\"resourceFileUrl\":\"http://x/\"}";

    private Context context;
    private int port;
    private HttpServer server;
    /** What the server last received, per path: the query (GET) or the body (POST). */
    private final Map<String, String> received = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Only the port of server_url is taken; the host is always bound as 127.0.0.1.
        port = new URL(context.getString(R.string.server_url)).getPort();
    }

    @After
    public void tearDown() {
        // Null when the test never started a server, as in the refused-connection test.
        if (server != null) {
            // stop(0) closes at once, with no grace period for open exchanges.
            server.stop(0);
        }
    }

    private void startServer() throws IOException {
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String query = exchange.getRequestURI().getRawQuery();
                // GET keeps the raw, still-encoded query so it can be compared with ENCODED;
                // String.valueOf turns a missing query into the text "null".
                received.put(path, "GET".equals(exchange.getRequestMethod())
                        ? String.valueOf(query) : new String(readAll(exchange.getRequestBody()), "UTF-8"));
                int status = 200;
                String reply = BARE;
                // fail.action and upload-file.action also end in .action, so they must be tested
                // before the general case.
                if (path.endsWith("fail.action")) {
                    status = 500;
                    reply = "";
                } else if (path.endsWith("upload-file.action")) {
                    reply = "{\"code\":0,\"message\":\"ok\",\"value\":\"upload/head.jpg\"}";
                } else if (path.endsWith(".action")) {
                    reply = ENVELOPE;
                }
                byte[] bytes = reply.getBytes("UTF-8");
                // Asks the client not to reuse the connection.
                exchange.getResponseHeaders().set("Connection", "close");
                // -1 declares no body, which the empty 500 reply needs; a length of 0 would mean a
                // chunked body.
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        // Reads until read returns -1 at the end of the stream, copying only the bytes each call
        // filled.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    private static Map<String, String> params() {
        // LinkedHashMap keeps userToken before nickname, the order ENCODED expects.
        Map<String, String> params = new LinkedHashMap<>();
        // A space and an ampersand, to show both are escaped.
        params.put("userToken", "a b&c");
        params.put("nickname", "张三");
        return params;
    }

    @Test
    public void postAndGetReturnTheRepliesAsSentWithTheParamsEncoded() throws Exception {
        startServer();
        HttpEngine engine = HttpEngine.getInstance(context);

        // postRequest returns the body exactly as sent, and the params reach the server as the
        // encoded body.
        assertEquals(ENVELOPE, engine.postRequest(params(), "/identity/user/login.action", "identity"));
        assertEquals(ENCODED, received.get("/identity/user/login.action"));

        // The path given to getHandle ends in '?'; the server records it without that, with the
        // params as the query.
        assertEquals(BARE, engine.getHandle("/platform/platformconfig/load-app-startup-args.json?",
                params(), "mainstay"));
        assertEquals(ENCODED, received.get("/platform/platformconfig/load-app-startup-args.json"));
        // A successful exchange leaves netError unset.
        assertFalse(SharedPreferencesUtils.getBoolean(context, "netError", false));
    }

    @Test
    public void aNonOkStatusThrowsOnPostAndGivesNullOnGet() throws Exception {
        startServer();
        HttpEngine engine = HttpEngine.getInstance(context);
        try {
            // A 500 answer makes postRequest throw ResponseCodeException, which must carry a
            // message.
            engine.postRequest(params(), "/identity/fail.action", "identity");
            fail("a 500 reply must throw");
        } catch (ResponseCodeException e) {
            assertNotNull(e.getMessage());
        }
        // The same status on a GET gives null instead of an exception.
        assertNull(engine.getHandle("/identity/fail.action?", params(), "identity"));
    }

    @Test
    public void aRefusedConnectionGivesNullAndSetsNetError() throws Exception {
        // Nothing may listen on the port: binding it proves that, then it is released.
        new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")).close();
        // No server is started, so the engine's connection to the port is refused.
        HttpEngine engine = HttpEngine.getInstance(context);

        assertNull(engine.postRequest(params(), "/identity/user/login.action", "identity"));
        assertTrue(SharedPreferencesUtils.getBoolean(context, "netError", false));
        // Cleared between the calls, so the next assertion shows getHandle sets it too.
        SharedPreferencesUtils.setBoolean(context, "netError", false);
        assertNull(engine.getHandle("/identity/usercenter/get-user-home.json?", params(), "identity"));
        assertTrue(SharedPreferencesUtils.getBoolean(context, "netError", false));
    }

    @Test
    public void anUploadStoresTheReturnedPathUnderItsClassify() throws Exception {
        startServer();
        Map<String, String> fileParams = new HashMap<>();
        fileParams.put("classify", "UserHeadPortrait");
        fileParams.put("userToken", "t1");
        // Given an in-memory stream as the file and the context; the stored path appears later, so
        // it is polled for.
        HttpEngine.getInstance(context).uploadFile(fileParams,
                new ByteArrayInputStream("JPEGDATA".getBytes("UTF-8")),
                "/resource/resourcefile/upload-file.action", context);

        // Polls every 50 ms for up to 10 s on the test thread, without running the main looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (SharedPreferencesUtils.getString(context, "UserHeadPortrait", "").isEmpty()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals("upload/head.jpg", SharedPreferencesUtils.getString(context, "UserHeadPortrait", ""));
        String body = received.get("/resource/resourcefile/upload-file.action");
        // Each multipart field is its name line, a blank line, then the value ended by CRLF.
        assertTrue(body.contains("name=\"classify\"\r\n\r\nUserHeadPortrait\r\n"));
        assertTrue(body.contains("name=\"userToken\"\r\n\r\nt1\r\n"));
        // The file's bytes appear in the body as given.
        assertTrue(body.contains("JPEGDATA"));
    }
}
