package login;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.LoginFormat;
import com.common.common.R;
import com.common.common.UserApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in account, its token and the login status, kept in SharedPreferences across
 * restarts.
 */
public class LoginAccountStore {

    private static final LoginAccountStore INSTANCE = new LoginAccountStore();

    public static LoginAccountStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return UserApp.curApp().getSharedPreferences("login_account", Context.MODE_PRIVATE);
    }

    /** Keeps the account of a login and its token; the status becomes 1 (logged in). */
    public void save(LoginResultBean bean) {
        prefs().edit().putString("user", bean.toJson().toString()).putString("token", bean.getToken())
                .putInt("status", 1).apply();
    }

    public void clear() {
        prefs().edit().clear().apply();
    }

    public String getCachedToken() {
        return prefs().getString("token", "");
    }

    /** 1 when logged in, else 0. */
    public int getLoginStatus() {
        return prefs().getInt("status", 0);
    }

    /** The login_mode setting: 1 shows the login page for a type the game asks for. */
    public int getLoginMode() {
        return UserApp.curApp().getResources().getInteger(R.integer.login_mode);
    }

    /** The logged-in user as JSON, or "". */
    public String getUser() {
        return prefs().getString("user", "");
    }

    public List<LoginAccountInfo> getAccounts() {
        List<LoginAccountInfo> accounts = new ArrayList<>();
        try {
            if (!getUser().isEmpty()) {
                JSONObject user = new JSONObject(getUser());
                LoginFormat format = LoginFormat.fromLoginType(user.getString("loginType"));
                accounts.add(new LoginAccountInfo(format.getType(), format.getSubType(),
                        user.getString("openId"), user.getString("unionId"), user.getString("name")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return accounts;
    }
}
