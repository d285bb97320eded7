package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * The rules the identity paths of the stub server rest on: SMS codes, sign-up, passwords, the
 * certification states, uploads, the partner deposit and binding users by their QR code.
 */
public class IdentityPathsTest {
    private static final String PASSWORD = "HASHED-PASSWORD";
    private StubServer server;
    private String clientId;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        clientId = post("", "/client/clientregister/register-client.action").getAsJsonObject("value").get("key").getAsString();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signUpCodesAreCheckedUsedOnceAndExpire() throws Exception {
        String verifyId = post("", "/identity/user/send-signup-mobile-verify.action", "mobile", "13900000001").get("value").getAsString();
        String code = server.lastSmsCode("13900000001");
        assertRefused(signUp("13900000001", verifyId, code.equals("000000") ? "111111" : "000000"));
        assertEquals(0, signUp("13900000001", verifyId, code).get("code").getAsInt());
        assertRefused(signUp("13900000001", verifyId, code));
        assertRefused(post("", "/identity/user/send-signup-mobile-verify.action", "mobile", "13900000001"));

        server.store().domain(Verifications.class, Verifications::new).lifetime = 0;
        verifyId = post("", "/identity/user/send-signup-mobile-verify.action", "mobile", "13900000002").get("value").getAsString();
        assertRefused(signUp("13900000002", verifyId, server.lastSmsCode("13900000002")));
    }

    @Test
    public void resetAndChangeDecideWhichPasswordLogsIn() throws Exception {
        String token = newUser("13900000003");
        String verifyId = post("", "/identity/user/send-reset-password-mobile-verify.action", "mobile", "13900000003").get("value").getAsString();
        String resetKey = post("", "/identity/user/validate-reset-password-mobile-verify.action", "mobile", "13900000003",
                "verifyId", verifyId, "verifyCode", server.lastSmsCode("13900000003")).get("value").getAsString();
        assertEquals(0, post("", "/identity/user/reset-password-by-mobile-verify.action", "mobile", "13900000003",
                "resetKey", resetKey, "password", "RESET").get("code").getAsInt());
        assertRefused(login("13900000003", PASSWORD));
        assertEquals(0, login("13900000003", "RESET").get("code").getAsInt());
        assertRefused(post("", "/identity/user/reset-password-by-mobile-verify.action", "mobile", "13900000003",
                "resetKey", resetKey, "password", "AGAIN"));

        // "password" is the current password, "newPassword" the new one.
        assertRefused(post(token, "/identity/usersecurity/change-user-password.action", "password", "WRONG", "newPassword", "NEW"));
        assertEquals(0, post(token, "/identity/usersecurity/change-user-password.action",
                "password", "RESET", "newPassword", "NEW").get("code").getAsInt());
        assertRefused(login("13900000003", "RESET"));
        assertEquals(0, login("13900000003", "NEW").get("code").getAsInt());
    }

    @Test
    public void certificationMovesFromApplyToVerified() throws Exception {
        String token = newUser("13900000004");
        assertRefused(post(token, "/identity/personalprofile/apply-validate-profile.action"));
        String[] driver = {"nickname", "车主", "plateNumber", "京A12345", "vehicleType", "2", "specLong", "17.5",
                "specWidth", "2.5", "specHeight", "2.7", "routeStart", "110100", "routeEnd", "310100"};
        assertEquals(0, post(token, "/identity/personalprofile/update-driver-profile.action", driver).get("code").getAsInt());
        assertEquals(1, profile(token).get("state").getAsInt());
        assertEquals(0, post(token, "/identity/personalprofile/apply-validate-profile.action").get("code").getAsInt());
        assertRefused(post(token, "/identity/personalprofile/apply-validate-profile.action"));
        assertEquals(2, profile(token).get("state").getAsInt());
        assertEquals(3, profile(token).get("state").getAsInt());
        JsonObject verified = profile(token);
        assertEquals(4, verified.get("state").getAsInt());
        assertEquals("北京市至上海市", verified.get("routeText").getAsString());
        assertRefused(post(token, "/identity/personalprofile/update-driver-profile.action", driver));
        assertEquals(0, post(token, "/identity/personalprofile/update-personal-profile.action", "nickname", "新昵称").get("code").getAsInt());
        JsonObject home = JsonParser.parseString(get(token, "/identity/usercenter/get-user-home.json?")).getAsJsonObject();
        assertEquals("新昵称", home.get("nickname").getAsString());
        assertEquals(1, home.get("identity").getAsInt());
    }

    @Test
    public void anUploadIsServedBack() throws Exception {
        String token = newUser("13900000005");
        byte[] picture = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, '\r', '\n', '-', '-', 4, (byte) 0xff, (byte) 0xd9};
        String boundary = "----test" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] field : new String[][]{{"classify", "UserHeadPortrait"}, {"userToken", token}, {"clientId", clientId}}) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n"
                    + field[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"UserHeadPortrait.jpg\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(picture);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = open("/resource/resourcefile/upload-file.action", "multipart/form-data; boundary=" + boundary, body.toByteArray());
        String path = JsonParser.parseString(read(connection.getInputStream())).getAsJsonObject().get("value").getAsString();
        assertArrayEquals(picture, bytes("/files/" + path + "?userToken=" + token));
    }

    @Test
    public void aDepositIsTakenFromTheWalletAndUsersAreBoundOnce() throws Exception {
        String partner = newUser("13900000006");
        Store.Account account = server.store().account("13900000006");
        Wallets wallets = server.store().domain(Wallets.class, Wallets::new);
        wallets.add(account, new BigDecimal("5000"), "充值");
        assertRefused(post(partner, "/identity/userpromoter/promoter-apply.action", "level", "3"));
        assertEquals(0, new BigDecimal("5000").compareTo(wallets.of(account).balance));
        assertEquals(0, post(partner, "/identity/userpromoter/promoter-apply.action", "level", "1").get("code").getAsInt());
        assertEquals(0, new BigDecimal("4000").compareTo(wallets.of(account).balance));

        String user = newUser("13900000007");
        String content = scan(user);
        assertEquals(0, post(partner, "/identity/userpromoter/bind-promoted-sociality.action", "content", content).get("code").getAsInt());
        assertRefused(post(partner, "/identity/userpromoter/bind-promoted-sociality.action", "content", content));
        assertRefused(post(partner, "/identity/userpromoter/bind-promoted-sociality.action", "content", scan(partner)));
        server.store().domain(Partners.class, Partners::new).recharged(server.store().account("13900000007"), new BigDecimal("1000"));
        JsonObject summary = JsonParser.parseString(get(partner, "/identity/userpromoter/load-promoter-summary.json?")).getAsJsonObject();
        assertEquals(1, summary.get("totalUsers").getAsInt());
        assertEquals(50, summary.get("balance").getAsInt());
        assertEquals(0, post(partner, "/identity/userpromoter/extract-all-balance.action").get("code").getAsInt());
        assertRefused(post(partner, "/identity/userpromoter/extract-all-balance.action"));
        assertEquals(0, new BigDecimal("4050").compareTo(wallets.of(account).balance));

        String seller = login("13800000000", server.store().account("13800000000").password).get("value").getAsString();
        assertEquals(0, post(seller, "/identity/usersalesman/bind-invited-sociality.action", "content", content).get("code").getAsInt());
        assertRefused(post(seller, "/identity/usersalesman/bind-invited-sociality.action", "content", content));
        JsonArray invited = JsonParser.parseString(get(seller, "/identity/usersalesman/load-invited-user-summarys.json?", "start", "0")).getAsJsonArray();
        assertEquals("13900000007", invited.get(0).getAsJsonObject().get("account").getAsString());
    }

    /** The text of the user's QR image, read from the picture the home summary points at. */
    private String scan(String token) throws Exception {
        JsonObject home = JsonParser.parseString(get(token, "/identity/usercenter/get-user-home.json?")).getAsJsonObject();
        byte[] png = bytes("/files/" + home.get("sociality").getAsString());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new BufferedImageLuminanceSource(ImageIO.read(new ByteArrayInputStream(png))))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private String newUser(String mobile) throws Exception {
        String verifyId = post("", "/identity/user/send-signup-mobile-verify.action", "mobile", mobile).get("value").getAsString();
        return signUp(mobile, verifyId, server.lastSmsCode(mobile)).get("value").getAsString();
    }

    private JsonObject signUp(String mobile, String verifyId, String code) throws Exception {
        return post("", "/identity/user/signup.action", "account", mobile, "password", PASSWORD, "verifyCode", code, "verifyId", verifyId);
    }

    private JsonObject login(String mobile, String password) throws Exception {
        return post("", "/identity/user/login.action", "account", mobile, "password", password);
    }

    private JsonObject profile(String token) throws Exception {
        return JsonParser.parseString(get(token, "/identity/personalprofile/get-personal-profile.json?")).getAsJsonObject();
    }

    private static void assertRefused(JsonObject reply) {
        assertNotEquals(0, reply.get("code").getAsInt());
        assertNotEquals("", reply.get("message").getAsString());
    }

    /** Posts the form with the token and this client's id, as the app does, and parses the envelope. */
    private JsonObject post(String token, String path, String... form) throws Exception {
        return ServerCalls.send(server, path, form(token, form)).getAsJsonObject();
    }

    private String get(String token, String path, String... query) throws Exception {
        return new String(bytes(path + form(token, query)), StandardCharsets.UTF_8);
    }

    private String form(String token, String... pairs) throws Exception {
        return ServerCalls.form("userToken=" + token + "&clientId=" + (clientId == null ? "" : clientId), pairs);
    }

    private byte[] bytes(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        assertEquals(200, connection.getResponseCode());
        return readAll(connection.getInputStream());
    }

    private HttpURLConnection open(String path, String type, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        return connection;
    }

    private static String read(InputStream in) throws Exception {
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
