package logincallback;

import callback.LoginListener;

/**
 * Hears the re-login button of the logged-in-elsewhere notice.
 */
public interface OffsiteDialogListener extends LoginListener {

    void onRelogin();
}
