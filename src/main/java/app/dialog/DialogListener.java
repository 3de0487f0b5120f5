/*
 * Callbacks that ExitDialog forwards from its own onStart and onStop lifecycle methods.
 */
package app.dialog;

public interface DialogListener {
    void onStart();
    void onStop();
}
