package stubserver;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * The rules the start-up paths of the stub server rest on: token refresh, refusals, and the
 * password check behind a user token.
 */
public class StartPathsTest {
    private StubServer server;
    private String clientId;
    private Store.Account seller;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        clientId = post("/client/clientregister/register-client.action").getAsJsonObject("value").get("key").getAsString();
        seller = server.store().account("13800000000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refreshGivesANewTokenOfTheSameKind() throws Exception {
        String anonymous = requestToken("", "").get("key").getAsString();
        JsonObject refreshed = post("/identity/user/update-user-token.action", "userToken", anonymous).getAsJsonObject("value");
        assertNotEquals(anonymous, refreshed.get("key").getAsString());
        assertEquals(0, refreshed.get("value").getAsInt());

        String user = server.store().issue(seller, clientId).value;
        refreshed = post("/identity/user/update-user-token.action", "userToken", user).getAsJsonObject("value");
        assertNotEquals(user, refreshed.get("key").getAsString());
        assertEquals(1, refreshed.get("value").getAsInt());
    }

    @Test
    public void unknownOrReplacedTokensAreRefused() throws Exception {
        String anonymous = requestToken("", "").get("key").getAsString();
        post("/identity/user/update-user-token.action", "userToken", anonymous);
        for (String token : new String[]{anonymous, "no-such-token"}) {
            JsonObject reply = post("/identity/user/update-user-token.action", "userToken", token);
            assertNotEquals(0, reply.get("code").getAsInt());
            assertFalse(reply.get("message").getAsString().isEmpty());
        }
    }

    @Test
    public void onlyTheStoredPasswordGivesAUserToken() throws Exception {
        String user = server.store().issue(seller, clientId).value;
        assertEquals(0, requestToken(user, "WRONG").get("value").getAsInt());
        assertEquals(1, requestToken(user, seller.password).get("value").getAsInt());

        server.store().signOut(clientId);
        assertEquals(0, requestToken(user, seller.password).get("value").getAsInt());
    }

    private JsonObject requestToken(String userToken, String password) throws Exception {
        return post("/identity/usertoken/request-user-token.action", "userToken", userToken, "password", password,
                "anonymous", "").getAsJsonObject("value");
    }

    /** Posts the form (with this client's id) the way the app does and parses the envelope. */
    private JsonObject post(String path, String... form) throws Exception {
        String body = ServerCalls.form("clientId=" + (clientId == null ? "" : clientId), form);
        return ServerCalls.send(server, path, body).getAsJsonObject();
    }
}
