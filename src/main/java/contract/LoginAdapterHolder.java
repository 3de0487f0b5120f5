package contract;

import callback.LoginListener;

import com.common.account.adapter.AbstractLoginAdapter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds the login adapter and listener handed to each login screen.
 */
public class LoginAdapterHolder {

    private static final Map<LoginView, AbstractLoginAdapter> adapters = new WeakHashMap<>();
    private static final Map<LoginView, LoginListener> listeners = new WeakHashMap<>();

    /** A screen starts with no adapter or listener held for it. */
    public static void attach(LoginView view) {
        adapters.remove(view);
        listeners.remove(view);
    }

    public static void setLoginAdapter(LoginView view, AbstractLoginAdapter adapter) {
        adapters.put(view, adapter);
    }

    public static void setListener(LoginView view, LoginListener listener) {
        listeners.put(view, listener);
    }
}
