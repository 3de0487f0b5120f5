/*
 * Every request goes through serve, which parses the body as JSON and answers with HTTP 200 even
 * when the JSON is bad or lacks a key; those cases become code 1. handle is synchronized, so the
 * account, session and code maps serve one request at a time. /login and /code need no session;
 * any other path first looks up the request's token in sessions. Accounts are keyed by login type
 * and user, so a repeat login returns the same openId and unionId. A verification code is removed
 * at its first login try, right or wrong.
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import localserver.LoopbackServer;

/**
 * Stand-in for the account (sign-in) server and the sign-in services behind the login types
 * (tourist, phone and e-mail codes, Facebook, Google, Play Games), on 127.0.0.1. It keeps accounts
 * in memory, issues a token at each login (the account's earlier token stops working), checks
 * tokens, sends verification codes by printing them, stores user data by key, logs out and
 * unregisters. Requests are POSTed JSON; replies carry code 0 (done), 1 (refused) or 2 (the token
 * is not a live session) and msg.
 */
public class AccountServer extends LoopbackServer {

    private static class Account {
        String key;
        String loginType;
        String openId;
        String unionId;
        String name;
        final Map<String, String> data = new HashMap<>();
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();

    /** Starts the server on 127.0.0.1 at the port (0: any free port). */
    public static AccountServer start(int port) throws IOException {
        AccountServer server = new AccountServer();
        server.listen(port);
        return server;
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            reply = handle(exchange.getRequestURI().getPath(), new JSONObject(body(exchange)));
        } catch (JSONException e) {
            reply = reply(1, "bad request");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        answer(exchange, 200, reply.toString());
    }

    private synchronized JSONObject handle(String path, JSONObject request) throws JSONException {
        if (path.equals("/login")) {
            return login(request.optString("loginType"), request.optString("openId"),
                    request.optString("token"), request.optString("device"));
        }
        if (path.equals("/code")) {
            String code = String.valueOf(100000 + random.nextInt(900000));
            codes.put(request.optString("loginType") + ":" + request.optString("openId"), code);
            System.out.println("AccountServer: verification code for " + request.optString("openId") + ": " + code);
            return reply(0, "code sent");
        }
        Account account = sessions.get(request.optString("token"));
        if (account == null) {
            return reply(2, "not logged in");
        }
        switch (path) {
            case "/logout":
                sessions.values().remove(account);
                return reply(0, "logged out");
            case "/unregister":
                sessions.values().remove(account);
                accounts.remove(account.key);
                return reply(0, "account deleted");
            case "/data/upload":
                account.data.put(request.getString("key"), request.getString("value"));
                return reply(0, "saved");
            case "/data/download":
                String value = account.data.get(request.getString("key"));
                return value == null ? reply(1, "no data for this key") : reply(0, "ok").put("value", value);
            default:
                return reply(1, "unknown request " + path);
        }
    }

    private JSONObject login(String loginType, String openId, String token, String device) throws JSONException {
        Account account;
        switch (loginType) {
            case "atm":
                account = sessions.get(token);
                if (account == null) {
                    return reply(2, "the login has expired, please log in again");
                }
                break;
            case "phone":
            case "email":
                String code = codes.remove(loginType + ":" + openId);
                if (openId.isEmpty() || code == null || !code.equals(token)) {
                    return reply(1, "wrong verification code");
                }
                account = account(loginType, openId, openId);
                break;
            case "tourist":
                account = account(loginType, device, "Guest " + (accounts.size() + 1));
                break;
            case "facebook":
            case "google":
            case "play_games":
                // the sign-in service knows this device's user of the service
                String user = openId.isEmpty() ? device : openId;
                account = account(loginType, user, loginType + " user " + user.substring(0, Math.min(6, user.length())));
                break;
            default:
                return reply(1, "unsupported login type " + loginType);
        }
        sessions.values().remove(account);
        String newToken = UUID.randomUUID().toString();
        sessions.put(newToken, account);
        return reply(0, "ok").put("loginType", account.loginType).put("openId", account.openId)
                .put("unionId", account.unionId).put("name", account.name).put("token", newToken);
    }

    /** The account of a login type's user, made at its first login. */
    private Account account(String loginType, String user, String name) {
        String key = loginType + ":" + user;
        Account account = accounts.get(key);
        if (account == null) {
            account = new Account();
            account.key = key;
            account.loginType = loginType;
            account.openId = UUID.randomUUID().toString();
            account.unionId = UUID.randomUUID().toString();
            account.name = name;
            accounts.put(key, account);
        }
        return account;
    }

    private static JSONObject reply(int code, String msg) {
        return new JSONObject(Map.of("code", code, "msg", msg));
    }
}
