package engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game engine's receiving side of the SDK bridge (the game itself is not part of
 * this project): it keeps and logs every message it receives.
 */
public class GameEngine {

    private static final List<List<String>> received = new ArrayList<>();

    public static synchronized void receive(String method, String... args) {
        Log.i("GameEngine", method + Arrays.toString(args));
        List<String> message = new ArrayList<>();
        message.add(method);
        message.addAll(Arrays.asList(args));
        received.add(message);
    }

    /** The messages received so far, each as the method name followed by its arguments. */
    public static synchronized List<List<String>> received() {
        return new ArrayList<>(received);
    }

    public static synchronized void clear() {
        received.clear();
    }
}
