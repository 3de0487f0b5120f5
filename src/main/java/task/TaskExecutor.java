package task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors that run their tasks one after another on a named thread.
 */
public class TaskExecutor {

    public static ExecutorService create(String name) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }
}
