package callback;

/**
 * Hears that a login screen went away: closed by the user, or not shown at all for want of a
 * screen to show it on.
 */
public interface LoginListener {

    void onDisMiss();

    void onNoUiMiss();
}
