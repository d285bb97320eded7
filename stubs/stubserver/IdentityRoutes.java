/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The identity paths of PersonalApi and its "mainstay" ones (client registration, start-up args).
 * Identity state beyond accounts and tokens (profiles, SMS checks...) belongs in a class of its
 * own, got through {@link Store#domain}. The other identity paths are registered from here by
 * AccountRoutes, ProfileRoutes and PartnerRoutes.
 */
final class IdentityRoutes {

    /** A route that needs a signed-in user: it gets the account of the user token sent. */
    interface UserRoute {
        Reply handle(Request request, Store.Account account) throws Exception;
    }

    private IdentityRoutes() {
    }

    /**
     * Serves the route to a signed-in user only; others get a refusal (".action") or HTTP 401
     * (".json", which the app reads as no data).
     */
    static Route user(UserRoute route) {
        return r -> {
            Store.Account account = r.account();
            if (account == null) {
                return r.path.endsWith(".action") ? Reply.refuse("请先登录") : Reply.status(401, "not signed in");
            }
            return route.handle(r, account);
        };
    }

    static void register(StubServer s) {
        s.route("/client/clientregister/register-client.action", r -> {
            Store.Client client = r.store().registerClient();
            return Reply.ok(Reply.pair(client.id, client.code));
        });

        s.route("/platform/platformconfig/load-app-startup-args.json?", r -> {
            JsonObject app = r.store().seed().getAsJsonObject("app");
            String fileRoot = r.baseUrl() + "/files/";
            Map<String, Object> args = new LinkedHashMap<>();
            args.put("updateTokenInterval", r.store().tokenInterval());
            args.put("versionCode", app.get("versionName").getAsString());
            args.put("updateUrl", fileRoot + app.get("updateFile").getAsString());
            args.put("resourceFileUrl", fileRoot);
            return Reply.json(args);
        });

        // The app sends no account here: it is the one signed in on the client, or the owner of
        // the (possibly outlived) user token sent, and the stored password must match.
        s.route("/identity/usertoken/request-user-token.action", r -> {
            String clientId = r.param("clientId");
            Store.Account account = r.store().signedIn(clientId);
            Store.Token old = r.store().token(r.param("userToken"));
            if (account == null && old != null) {
                account = old.account;
            }
            String password = r.param("password");
            boolean user = account != null && !password.isEmpty() && password.equals(account.password);
            Store.Token token = r.store().issue(user ? account : null, clientId);
            return Reply.ok(Reply.pair(token.value, user ? 1 : 0));
        });

        s.route("/identity/user/update-user-token.action", r -> {
            Store.Token old = r.token();
            Store.Token token = old == null ? null : r.store().refresh(old);
            if (token == null) {
                return Reply.refuse("令牌无效或已过期，请重新获取");
            }
            return Reply.ok(Reply.pair(token.value, token.account == null ? 0 : 1));
        });

        AccountRoutes.register(s);
        ProfileRoutes.register(s);
        PartnerRoutes.register(s);
    }
}
