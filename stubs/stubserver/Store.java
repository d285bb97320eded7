/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * The server's shared state, in memory: the seed data, registered clients, accounts by mobile and
 * the tokens it issued. Each domain (identity, payment, exchanges) keeps its own state in its own
 * class, keyed by account, and gets the one instance of it per server from {@link #domain}.
 */
public final class Store {

    /** A registered app install: its id, its secret code and the account signed in on it. */
    public static final class Client {
        public final int id;
        public final String code;
        volatile Account account;

        Client(int id, String code) {
            this.id = id;
            this.code = code;
        }
    }

    /** An account; the password is kept as the app sends it (already hashed on the phone). */
    public static final class Account {
        public final int id;
        public final String mobile;
        public final long created = System.currentTimeMillis();
        public volatile String password;
        public volatile String nickname;
        public volatile boolean salesman;

        Account(int id, String mobile, String password) {
            this.id = id;
            this.mobile = mobile;
            this.password = password;
            this.nickname = mobile;
        }
    }

    /** A token this server issued: a user token when account is set, an anonymous one otherwise. */
    public static final class Token {
        public final String value;
        public final Account account;
        public final String clientId;
        public final long issued = System.currentTimeMillis();

        Token(String value, Account account, String clientId) {
            this.value = value;
            this.account = account;
            this.clientId = clientId;
        }
    }

    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextClient = new AtomicInteger(1);
    private final AtomicInteger nextAccount = new AtomicInteger(1);
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> domains = new ConcurrentHashMap<>();

    Store(JsonObject seed) {
        this.seed = seed;
        JsonObject seller = seed.getAsJsonObject("seller");
        Account account = createAccount(seller.get("mobile").getAsString(), seller.get("password").getAsString());
        account.nickname = seller.get("nickname").getAsString();
        account.salesman = true;
    }

    /** The data read from seed.json; read it, don't change it. */
    public JsonObject seed() {
        return seed;
    }

    /** How often, in seconds, the app refreshes its token; a token lives twice as long. */
    public int tokenInterval() {
        return seed.getAsJsonObject("app").get("tokenInterval").getAsInt();
    }

    /** A random, unguessable string of 48 hex digits. */
    public String secret() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public Client registerClient() {
        Client client = new Client(nextClient.getAndIncrement(), secret());
        clients.put(String.valueOf(client.id), client);
        return client;
    }

    /** The account by mobile, or null. */
    public Account account(String mobile) {
        return mobile == null ? null : accounts.get(mobile);
    }

    /** A new account, or null when the mobile is taken. */
    public synchronized Account createAccount(String mobile, String password) {
        if (accounts.containsKey(mobile)) {
            return null;
        }
        Account account = new Account(nextAccount.getAndIncrement(), mobile, password);
        accounts.put(mobile, account);
        return account;
    }

    /**
     * Issues a token: anonymous when account is null, else a user token, and then the account is
     * the one signed in on that client (request-user-token finds it there).
     */
    public Token issue(Account account, String clientId) {
        Token token = new Token(secret(), account, clientId);
        tokens.put(token.value, token);
        Client client = clients.get(clientId == null ? "" : clientId);
        if (account != null && client != null) {
            client.account = account;
        }
        return token;
    }

    /** A token this server issued, however old, or null. */
    public Token token(String value) {
        return value == null ? null : tokens.get(value);
    }

    /** A token this server issued that has not been replaced or outlived, or null. */
    public Token valid(String value) {
        Token token = token(value);
        if (token == null || System.currentTimeMillis() - token.issued > tokenInterval() * 2000L) {
            return null;
        }
        return token;
    }

    /** Replaces a valid token by a new one of the same kind; null when it was already replaced. */
    public Token refresh(Token old) {
        if (tokens.remove(old.value) == null) {
            return null;
        }
        return issue(old.account, old.clientId);
    }

    /** The account signed in on the client, or null. */
    public Account signedIn(String clientId) {
        Client client = clients.get(clientId == null ? "" : clientId);
        return client == null ? null : client.account;
    }

    /** Signs the client's account out: its user tokens stop working. */
    public void signOut(String clientId) {
        Client client = clients.get(clientId == null ? "" : clientId);
        if (client != null) {
            client.account = null;
        }
        tokens.values().removeIf(t -> t.account != null && t.clientId != null && t.clientId.equals(clientId));
    }

    /** This server's one instance of a domain's state class, made on first use. */
    @SuppressWarnings("unchecked")
    public <T> T domain(Class<T> type, Function<Store, T> make) {
        return (T) domains.computeIfAbsent(type, k -> make.apply(this));
    }
}
