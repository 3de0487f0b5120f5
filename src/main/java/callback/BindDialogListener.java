package callback;

/**
 * Hears the buttons of the account-already-bound notice.
 */
public interface BindDialogListener extends LoginListener {

    /** Bind another account. */
    void onSwitchAccount();

    /** Log in directly. */
    void onContinue();
}
