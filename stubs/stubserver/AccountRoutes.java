/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.regex.Pattern;

/**
 * The account paths of PersonalApi: sign-up and reset by SMS code, log in, the user agreement,
 * changing the login password and signing out. Passwords are kept as the app sends them (hashed).
 */
final class AccountRoutes {
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

    private AccountRoutes() {
    }

    static void register(StubServer s) {
        Store store = s.store();
        Verifications checks = store.domain(Verifications.class, Verifications::new);

        s.route("/identity/user/send-signup-mobile-verify.action", r -> {
            String mobile = r.param("mobile");
            if (!MOBILE.matcher(mobile).matches()) {
                return Reply.refuse("手机号码格式不正确");
            }
            if (store.account(mobile) != null) {
                return Reply.refuse("该手机号已注册");
            }
            return Reply.ok(checks.send(s, "signup", mobile));
        });

        s.route("/identity/user/signup.action", r -> {
            String mobile = r.param("account");
            if (store.account(mobile) != null) {
                return Reply.refuse("该手机号已注册");
            }
            if (r.param("password").isEmpty()) {
                return Reply.refuse("请输入密码");
            }
            if (!checks.use("signup", r.param("verifyId"), mobile, r.param("verifyCode"))) {
                return Reply.refuse("验证码错误或已过期");
            }
            Store.Account account = store.createAccount(mobile, r.param("password"));
            if (account == null) {
                return Reply.refuse("该手机号已注册");
            }
            return Reply.ok(store.issue(account, r.param("clientId")).value);
        });

        s.route("/identity/user/user-agreement.json?", r -> agreement(store, "user"));

        s.route("/identity/user/login.action", r -> {
            Store.Account account = store.account(r.param("account"));
            if (account == null || r.param("password").isEmpty() || !r.param("password").equals(account.password)) {
                return Reply.refuse("账号或密码错误");
            }
            return Reply.ok(store.issue(account, r.param("clientId")).value);
        });

        s.route("/identity/user/send-reset-password-mobile-verify.action", r -> {
            String mobile = r.param("mobile");
            if (store.account(mobile) == null) {
                return Reply.refuse("该手机号未注册");
            }
            return Reply.ok(String.valueOf(checks.send(s, "reset", mobile)));
        });

        s.route("/identity/user/validate-reset-password-mobile-verify.action", r -> {
            String mobile = r.param("mobile");
            if (!checks.use("reset", r.param("verifyId"), mobile, r.param("verifyCode"))) {
                return Reply.refuse("验证码错误或已过期");
            }
            return Reply.ok(checks.resetKey(mobile));
        });

        s.route("/identity/user/reset-password-by-mobile-verify.action", r -> {
            Store.Account account = store.account(r.param("mobile"));
            if (r.param("password").isEmpty()) {
                return Reply.refuse("请输入新密码");
            }
            if (account == null || !checks.use("resetKey", r.param("resetKey"), account.mobile, r.param("resetKey"))) {
                return Reply.refuse("验证已失效，请重新获取验证码");
            }
            account.password = r.param("password");
            return Reply.ok(store.issue(account, r.param("clientId")).value);
        });

        // "password" is the current password, "newPassword" the new one.
        s.route("/identity/usersecurity/change-user-password.action", IdentityRoutes.user((r, account) -> {
            if (!r.param("password").equals(account.password)) {
                return Reply.refuse("原密码错误");
            }
            if (r.param("newPassword").isEmpty()) {
                return Reply.refuse("请输入新密码");
            }
            account.password = r.param("newPassword");
            return Reply.ok(null);
        }));

        // Ends the token sent and the client's sign-in; the value is a new anonymous token.
        s.route("/identity/usersetting/user-logout.action", r -> {
            Store.Token sent = store.token(r.param("userToken"));
            store.signOut(r.param("clientId"));
            if (sent != null && sent.account != null) {
                store.signOut(sent.clientId);
            }
            Store.Token anonymous = sent != null && sent.account == null ? store.refresh(sent) : null;
            return Reply.ok((anonymous == null ? store.issue(null, r.param("clientId")) : anonymous).value);
        });
    }

    /** An agreement of the seed as {"key":title,"value":content}. */
    static Reply agreement(Store store, String name) {
        JsonObject agreement = store.seed().getAsJsonObject("agreements").getAsJsonObject(name);
        return Reply.json(Reply.pair(agreement.get("title").getAsString(), agreement.get("content").getAsString()));
    }
}
