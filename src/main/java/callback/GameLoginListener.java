package callback;

import com.common.account.bean.LoginResultBean;

/**
 * Receives the account server's answer to a login, logout or unregister request.
 */
public interface GameLoginListener {

    void onFail(String msg, String num);

    /** The session's token is no longer valid (the account logged in elsewhere or out). */
    void offLine();

    void onSuccess(LoginResultBean bean);
}
