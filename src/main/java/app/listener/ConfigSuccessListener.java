package app.listener;

/**
 * Told when the online config has been loaded.
 */
public interface ConfigSuccessListener {
    void onConfigSuccess();
}
