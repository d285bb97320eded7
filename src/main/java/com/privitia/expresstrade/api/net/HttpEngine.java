/*
 * The public calls funnel into send, which opens serverUrl + uri + query and lets an optional
 * RequestWriter set the method, headers and body. It reads the reply as UTF-8 text only when the
 * status is 200. Any other status becomes a ResponseCodeException: getHandle and postMultipart log
 * it and return null, while postRequest passes it on. An IOException calls onNetError and gives
 * null. getPictureShow builds its own connection from a full address, and uploadFile runs
 * postMultipart on a new thread and stores the reply's value.
 */
package com.privitia.expresstrade.api.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.privitia.expresstrade.R;
import com.privitia.expresstrade.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Talks HTTP to the server whose address is the string resource server_url. One server serves
 * the four services (identity, mainstay, payment, exchanges), so the service name is not used.
 * A connection that fails sets the preference "netError", which the screens' tipsMessage shows.
 */
public class HttpEngine {
    private static final String TAG = "HttpEngine";
    private static final String CHARSET = "UTF-8";
    /**
     * Timeouts are in milliseconds, so connecting may take 10 s and each read 20 s.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    /**
     * Replaced whenever getInstance is called with a different application context.
     */
    private static HttpEngine instance;

    private final Context context;
    private final String serverUrl;

    private HttpEngine(Context context) {
        this.context = context;
        // Read once per engine, and the uri is appended with no separator added, so serverUrl and
        // each uri must join as they are.
        serverUrl = context.getString(R.string.server_url);
    }

    /**
     * One engine per application; a new application (as in each test) gets a new one.
     */
    public static synchronized HttpEngine getInstance(Context context) {
        // Storing the application context rather than the caller's keeps the engine from holding
        // on to an activity.
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new HttpEngine(applicationContext);
        }
        return instance;
    }

    /**
     * GET请求：uri 以 "?" 结尾，参数拼在后面。失败时返回 null
     */
    public String getHandle(String uri, Map<String, String> params, String service) {
        try {
            // The query is appended right after the uri with nothing in between, so a uri such as
            // "a?" with {x=1} gives serverUrl + "a?x=1". Null or empty params add nothing.
            return send(uri, params, null);
        } catch (ResponseCodeException e) {
            Log.e(TAG, "GET " + uri + " " + e.getMessage());
            return null;
        }
    }

    /**
     * POST表单请求（UTF-8）。返回码不是200时抛出 ResponseCodeException，连接失败时返回 null
     */
    public String postRequest(Map<String, String> params, String uri, String service)
            throws ResponseCodeException {
        return send(uri, null, connection -> {
            // The body is encoded before the connection is set up, so the byte count is known for
            // the fixed-length mode below.
            byte[] body = encodeParams(params).getBytes(CHARSET);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=" + CHARSET);
            // Must be set before getOutputStream; it sends exactly body.length bytes as the
            // Content-Length without buffering.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        });
    }

    /**
     * 上传文件（在子线程中）。成功后把服务器返回的相对路径存到以 classify 为键的设置里
     */
    public void uploadFile(final Map<String, String> fileParams, final InputStream in,
                           final String uri, final Context ctx) {
        // Runs off the calling thread because Android forbids network work on the main thread; the
        // caller gets no result, and the only effect is the preference written below.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Null when the connection failed or the status was not 200.
                    String reply = postMultipart(fileParams, in, uri);
                    if (reply == null) {
                        return;
                    }
                    // getInt throws JSONException when "code" is missing or not a number; the
                    // catch below logs it.
                    JSONObject jsonObject = new JSONObject(reply);
                    if (jsonObject.getInt("code") == 0) {
                        SharedPreferencesUtils.setString(ctx, fileParams.get("classify"),
                                jsonObject.getString("value"));
                    } else {
                        Log.e(TAG, "upload failed: " + jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "upload reply unreadable: " + e.getMessage());
                } finally {
                    // The stream is closed on every path, including the early return, so callers
                    // must not reuse it.
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 下载图片：url 为完整地址，参数拼为查询串。失败时返回 null
     */
    public Bitmap getPictureShow(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            String query = encodeParams(params);
            if (!query.isEmpty()) {
                // Uses "&" when the address already has a query, for example "p?a=1" with {b=2}
                // gives "p?a=1&b=2".
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = openConnection(url);
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "picture " + url + " response code " + responseCode);
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null when the bytes are not a picture it can decode, so
                // callers get null in that case too.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "bad picture address " + url);
            return null;
        } catch (IOException e) {
            onNetError(url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * multipart/form-data: each param as a field, then the stream as the part "file".
     */
    private String postMultipart(Map<String, String> params, InputStream in, String uri) {
        // The boundary is taken from the clock, so each upload uses a new one.
        String boundary = "----expresstrade" + System.currentTimeMillis();
        try {
            return send(uri, null, connection -> {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The stream's length is not known in advance, so the body is sent in chunks; 0
                // asks for the default chunk size.
                connection.setChunkedStreamingMode(0);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = connection.getOutputStream();
                StringBuilder fields = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    fields.append("--").append(boundary).append("\r\n")
                            .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n")
                            .append(entry.getValue() == null ? "" : entry.getValue()).append("\r\n");
                }
                // The file part's name is classify + ".jpg"; with no "classify" param,
                // StringBuilder writes "null.jpg".
                fields.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                        .append(params.get("classify")).append(".jpg\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(fields.toString().getBytes(CHARSET));
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                // The leading CRLF ends the file data, and the trailing "--" marks the last
                // boundary of the body.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
                out.close();
            });
        } catch (ResponseCodeException e) {
            Log.e(TAG, "upload " + uri + " " + e.getMessage());
            return null;
        }
    }

    /** Writes a request's method, headers and body on its opened connection. */
    private interface RequestWriter {
        /**
         * Declared to throw IOException so that a failure while writing a body is handled by the
         * same catch in send as a connection failure.
         */
        void write(HttpURLConnection connection) throws IOException;
    }

    /**
     * Sends a request to the server's uri, the query params added to the address and the writer
     * (if any) writing the rest, and reads the text of the OK reply; another status throws
     * ResponseCodeException. A failed connection sets "netError" and gives null.
     */
    private String send(String uri, Map<String, String> query, RequestWriter writer) throws ResponseCodeException {
        HttpURLConnection connection = null;
        try {
            // For POSTs query is null, which encodes to "", so the address is just serverUrl +
            // uri.
            connection = openConnection(serverUrl + uri + encodeParams(query));
            // With no writer, the connection keeps HttpURLConnection's default method, GET.
            if (writer != null) {
                writer.write(connection);
            }
            // For a POST this runs after the body is written, and this is where the reply status
            // is read.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // ResponseCodeException is not an IOException, so it escapes the catch below to
                // the caller, while the finally block still disconnects.
                throw new ResponseCodeException(responseCode);
            }
            return readText(connection.getInputStream());
        } catch (IOException e) {
            // Logs the uri the caller passed, not the full address.
            onNetError(uri, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection openConnection(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        // Caching is off, so each call reaches the server.
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * k1=v1&k2=v2, URL-encoded in UTF-8; a null value is sent empty.
     */
    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A separator goes before every entry but the first, so one entry yields "k=v"
                // with no "&".
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // Entries follow the map's iteration order; {a="x y", b=null} gives "a=x+y&b=",
                // because URLEncoder turns a space into "+".
                builder.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), CHARSET));
            }
        }
        return builder.toString();
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // The whole body is held in memory and decoded as UTF-8, whatever charset the reply
            // declares.
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }

    private void onNetError(String address, IOException e) {
        Log.e(TAG, "connection failed: " + address + " " + e);
        // Only ever set to true here; nothing in this class clears it.
        SharedPreferencesUtils.setBoolean(context, "netError", true);
    }
}
