/*
 * Uploads and downloads one string value per key on the account server, sending the cached login
 * token with each call. Each reply is judged by succeeded, and the listener then hears success or
 * failure along with the key.
 */
package login;

import callback.UserDataListener;

import org.json.JSONObject;

import sdk.SdkManager;

/**
 * The logged-in user's cloud data by key, kept on the account server.
 */
public class UserDataManager {

    private static final UserDataManager INSTANCE = new UserDataManager();

    public static UserDataManager getInstance() {
        return INSTANCE;
    }

    public void uploadUserData(String key, String value, UserDataListener listener) {
        SdkManager.getInstance().call("/data/upload", SdkManager.params("token", token(), "key", key, "value", value),
                reply -> {
                    if (succeeded(reply)) {
                        listener.onUploadSuccess(key);
                    } else {
                        listener.onUploadFail(key);
                    }
                });
    }

    public void downloadUserData(String key, UserDataListener listener) {
        SdkManager.getInstance().call("/data/download", SdkManager.params("token", token(), "key", key), reply -> {
            if (succeeded(reply)) {
                // A success reply with no value field gives the listener an empty string, as
                // optString returns.
                listener.onDownloadSuccess(key, reply.optString("value"));
            } else {
                listener.onDownloadFail(key);
            }
        });
    }

    private static String token() {
        return LoginAccountStore.getInstance().getCachedToken();
    }

    /** A reply that says the session is offline also takes the SDK offline. */
    private static boolean succeeded(JSONObject reply) {
        // A null reply, or one with no code, reads as -1, so it fails without going offline.
        int code = reply == null ? -1 : reply.optInt("code", -1);
        // Code 2 calls onOffline and still returns false, so the listener also hears a failure.
        if (code == 2) {
            LoginProcessor.getInstance().onOffline();
        }
        return code == 0;
    }
}
