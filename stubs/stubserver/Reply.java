/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a route answers: ".action" paths the envelope {"code","message","value"} (code 0 for
 * success), ".json" paths the bare payload, files their bytes.
 */
public final class Reply {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=UTF-8";

    final int status;
    final String contentType;
    final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** Success envelope: code 0 with the value (left out when null). */
    public static Reply ok(Object value) {
        return envelope(0, "", value);
    }

    /** Refusal envelope: code 1 and a message the app shows or logs. */
    public static Reply refuse(String message) {
        return envelope(1, message, null);
    }

    public static Reply envelope(int code, String message, Object value) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("message", message);
        envelope.put("value", value);
        return json(envelope);
    }

    /** The bare payload, as GET callers parse it. */
    public static Reply json(Object payload) {
        return bytes(JSON, GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, contentType, data);
    }

    /** A plain-text reply with an HTTP status (the app reads a non-200 status as a failure). */
    public static Reply status(int status, String text) {
        return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The {"key":…,"value":…} object many replies carry. */
    public static Map<String, Object> pair(Object key, Object value) {
        Map<String, Object> pair = new LinkedHashMap<>();
        pair.put("key", key);
        pair.put("value", value);
        return pair;
    }
}
