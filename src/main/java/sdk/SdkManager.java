package sdk;

import android.content.Context;
import android.content.SharedPreferences;

import callback.GameLoginListener;

import com.common.account.bean.LoginResultBean;
import com.common.common.R;
import com.common.common.UserApp;

import core.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.Consumer;

import login.LoginAccountStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's gateway to the account server: login, logout, unregister and the other requests. The
 * server's address is the system property account.server.url, or else the account_server_url
 * setting. A reply has a code: 0 success, 2 the session's token is no longer valid, else failure.
 */
public class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    private GameLoginListener loginListener;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    /** A JSON object of names and values. */
    public static JSONObject params(String... namesAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                params.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return params;
    }

    /** Posts to the account server and returns its reply, or null when it can't be reached. */
    public JSONObject request(String path, JSONObject params) {
        String server = System.getProperty("account.server.url",
                UserApp.curApp().getString(R.string.account_server_url));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (IOException | JSONException e) {
            log(" 请求失败 " + path + " : " + e);
            return null;
        }
    }

    /** Posts on the worker thread; the reply, null when the server can't be reached, comes on the UI thread. */
    public void call(String path, JSONObject params, Consumer<JSONObject> onReply) {
        Logger2.runOnThread(() -> {
            JSONObject reply = request(path, params);
            Logger2.runOnUiThread(() -> onReply.accept(reply));
        });
    }

    private void call(String path, JSONObject params, GameLoginListener listener) {
        call(path, params, reply -> {
            int code = reply == null ? -1 : reply.optInt("code", -1);
            if (code == 0) {
                listener.onSuccess(new LoginResultBean(reply));
            } else if (code == 2) {
                listener.offLine();
            } else {
                listener.onFail(reply == null ? "network error" : reply.optString("msg"), String.valueOf(code));
            }
        });
    }

    public void login(JSONObject params, GameLoginListener listener) {
        loginListener = listener;
        call("/login", params, listener);
    }

    public void logout(GameLoginListener listener) {
        call("/logout", tokenParams(), listener);
    }

    public void unregister(GameLoginListener listener) {
        call("/unregister", tokenParams(), listener);
    }

    /** The params that name the session: its cached token. */
    private JSONObject tokenParams() {
        return params("token", LoginAccountStore.getInstance().getCachedToken());
    }

    /**
     * Ends the login that waits on the user's choice: it goes on with the account of the server's
     * result.
     */
    public void onLoginCancel(LoginResultBean resultTip) {
        if (resultTip == null || loginListener == null) {
            log(" 没有可继续的登录");
        } else {
            loginListener.onSuccess(resultTip);
        }
    }

    /** This install's id, which names the tourist account; kept apart from the login store. */
    public String getDeviceId() {
        SharedPreferences prefs = UserApp.curApp().getSharedPreferences("sdk_device", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    private void log(String msg) {
        Logger2.log("SdkManager ---" + msg);
    }
}
