package contract;

import callback.LoginListener;

import com.common.account.adapter.AbstractLoginAdapter;

/**
 * A login screen that LoginTagManager creates by tag (constructor (Context, String tag)) and shows
 * over the current activity.
 */
public interface LoginView {

    /** Shows the screen; extra is what the caller passes with the tag. */
    void show(String extra);

    /**
     * Called once the screen is shown, before its listener is set: the screen joins
     * LoginAdapterHolder, or (the user centre) shows itself again with its list anew.
     */
    void attachView();

    void setListener(LoginListener listener);

    void setLoginAdapter(AbstractLoginAdapter adapter);

    boolean isDismissed();

    /** Removes the screen without telling its listener. */
    void finish();
}
