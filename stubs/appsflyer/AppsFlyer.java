package appsflyer;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AppsFlyer attribution service (an outside ad-attribution SDK): it keeps and logs
 * every call it receives, one line each (the call's name and its arguments), and sends nothing
 * anywhere.
 */
public class AppsFlyer {

    private static final List<String> received = new ArrayList<>();

    public static synchronized void receive(String call) {
        Log.i("AppsFlyer", call);
        received.add(call);
    }

    /** The calls received so far. */
    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public static synchronized void clear() {
        received.clear();
    }
}
