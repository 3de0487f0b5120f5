package core;

import android.content.Context;

import login.LoginAccountStore;

/**
 * The logged-in user's info as the game receives it.
 */
public class UserInfoStore {

    private static final UserInfoStore INSTANCE = new UserInfoStore();

    public static UserInfoStore getInstance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo() {
        return new UserInfo(LoginAccountStore.getInstance().getUser());
    }

    public static class UserInfo {

        private final String json;

        UserInfo(String json) {
            this.json = json;
        }

        /** The user info as JSON, or "" when no one is logged in. */
        public String toString(Context context) {
            return json;
        }
    }
}
