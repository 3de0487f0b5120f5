package app.gamecallback;

import android.content.pm.PackageInfo;

import com.common.account.bean.LoginAccountInfo;
import com.common.common.LauncherUtil;
import com.common.common.UserApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.channel.PriceUtil;
import bridge.GameBridge;
import login.LoginAccountStore;

/**
 * The callbacks to the game when the app is not a C_GAME_APP: each payload reaches the game as one
 * message, a JSON object with the tag under "tag" and the payload under "data" (left out when the
 * payload is null). It also holds what GameAppCallback shares with it: the status, the login
 * state, the version code and the payload's JSON form.
 */
public class DefaultCallback extends GameCallback {

    private Integer status;

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getStatus(int defaultValue) {
        return status == null ? defaultValue : status;
    }

    @Override
    public boolean isLoggedIn() {
        return LoginAccountStore.getInstance().getLoginStatus() == 1;
    }

    /** The type of the logged-in account (a LoginFormat type), or -1 when no one is logged in. */
    @Override
    public int getLoginType() {
        List<LoginAccountInfo> accounts = LoginAccountStore.getInstance().getAccounts();
        return accounts.isEmpty() ? -1 : accounts.get(0).getType();
    }

    @Override
    public int getVersionCode() {
        PackageInfo info = LauncherUtil.packageInfo(UserApp.curApp());
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public void sendCallback(String tag, HashMap<String, Object> result) {
        deliver(tag, result == null ? null : new JSONObject(result));
    }

    @Override
    public void sendListCallback(String tag, List<Map<String, String>> result) {
        deliver(tag, result == null ? null : new JSONArray(result));
    }

    @Override
    public void sendStringCallback(String tag, String result) {
        deliver(tag, result);
    }

    @Override
    public void sendResultCallback(String tag, int code, String message) {
        HashMap<String, Object> ret = new HashMap<>(4);
        ret.put("code", code);
        ret.put("msg", message);
        sendCallback(tag, ret);
    }

    /** The number that info holds, or code when it holds none. */
    @Override
    public int getIntStringResult(int code, String info) {
        return PriceUtil.parseIntOrDefault(info, code);
    }

    @Override
    public void sendMessage(String message) {
        GameBridge.onMessage(message);
    }

    /** Forgets the status and lets the next getInstance pick the callback by the app type again. */
    @Override
    public void release() {
        status = null;
        synchronized (GameCallback.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Hands a payload (a JSONObject, JSONArray, String or null) with its tag to the game. */
    void deliver(String tag, Object payload) {
        try {
            sendMessage(new JSONObject().put("tag", tag).put("data", payload).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
