package callback;

/**
 * Hears a confirmation screen's confirm button.
 */
public interface CancellationCheckListener extends LoginListener {

    void onConfirm();
}
