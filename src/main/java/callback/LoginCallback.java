package callback;

import android.content.Context;

/**
 * Hears the login type that the user picks on the login page.
 */
public interface LoginCallback extends LoginListener {

    void onLoginTypeClick(Context context, String type);
}
