package logincallback;

import callback.LoginListener;

/**
 * What a listener does when its screen could not be shown.
 */
public class DialogHelper {

    /** A screen that could not be shown counts as dismissed. */
    public static void handleNoUi(LoginListener listener) {
        listener.onDisMiss();
    }
}
