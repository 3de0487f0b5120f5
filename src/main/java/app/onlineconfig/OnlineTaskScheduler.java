/*
 * Runs a TaskRunner repeatedly on its own HandlerThread: one attempt on start, another 30 minutes
 * after each success, and retries 5 seconds apart after failures. All work happens in
 * SchedulerHandler on the worker thread, driven by three message kinds, and every message is
 * ignored once running is false. The running, retryCount and executing fields are shared between
 * that thread and callers of start, stop and the static accessors. A listener, if one is set,
 * hears about the start, each success, each retry and each give-up.
 */
package app.onlineconfig;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class OnlineTaskScheduler {
    /**
     * START runs the task, ON_ERROR counts a retry or gives up, and ON_SUCCESS resets retries and
     * schedules the next run.
     */
    private static final int MESSAGE_START = 1;
    private static final int MESSAGE_ON_ERROR = 2;
    private static final int MESSAGE_ON_SUCCESS = 3;
    private final HandlerThread workerThread;
    private Handler handler;
    private final TaskRunner taskRunner;
    private TaskListener listener;
    private int retryCount = 0;
    private boolean running = false;
    private boolean executing = false;

    public OnlineTaskScheduler(TaskRunner taskRunner) {
        this.taskRunner = taskRunner;
        this.workerThread = new HandlerThread("OCTaskScheduler");
        // The thread is started before getLooper is called, because the looper only exists once
        // the thread runs.
        workerThread.start();
        this.handler = new SchedulerHandler(workerThread.getLooper());
    }

    public interface TaskRunner {
        ConfigResult run() throws Exception;
    }

    public interface TaskListener {
        void onStart();
        void onResult(ConfigResult result);
        void onRetry(int retryTime);
        void onGiveUp();
    }

    private class SchedulerHandler extends Handler {
        public SchedulerHandler(Looper looper) {
            super(looper);
        }

        private void handleFailure(Exception e) {
            // Replaces any pending error message so only one retry is queued, 5 seconds out.
            removeMessages(MESSAGE_ON_ERROR);
            ConfigUtils.logError("" + e.getMessage());
            sendEmptyMessageDelayed(MESSAGE_ON_ERROR, 5000);
        }

        private void runTask() {
            try {
                setExecuting(OnlineTaskScheduler.this, true);
                ConfigResult result = getTaskRunner(OnlineTaskScheduler.this).run();

                // A null result makes this line throw NullPointerException, which falls to the
                // generic catch and stops the scheduler.
                if (result.success) {
                    Message message = new Message();
                    message.obj = result;
                    message.what = MESSAGE_ON_SUCCESS;
                    sendMessage(message);
                } else {
                    removeMessages(MESSAGE_ON_ERROR);
                    sendEmptyMessageDelayed(MESSAGE_ON_ERROR, 5000);
                }
            } catch (InterruptedException | TimeoutException | ExecutionException e) {
                handleFailure(e);
            } catch (Exception e) {
                ConfigUtils.logError("" + e.getMessage());
                // This is the outer stop, which clears running and all queued messages.
                stop();
            } finally {
                // executing is true only while run is in progress, so isExecuting reports an
                // attempt in flight.
                setExecuting(OnlineTaskScheduler.this, false);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (!isRunning(OnlineTaskScheduler.this)) return;

            switch (msg.what) {
                case MESSAGE_START:
                    runTask();
                    break;
                case MESSAGE_ON_ERROR:
                    incrementRetryCount(OnlineTaskScheduler.this);
                    // Tracing from a failed first attempt: error messages raise the count to 1
                    // through 9 with a retry each, so ten attempts run in all, and the tenth error
                    // reaches 10 and gives up.
                    if (getRetryCount(OnlineTaskScheduler.this) >= 10) {
                        if (getListener(OnlineTaskScheduler.this) != null) {
                            getListener(OnlineTaskScheduler.this).onGiveUp();
                        }
                        setRetryCount(OnlineTaskScheduler.this, 0);
                        removeMessages(MESSAGE_START);
                        // After giving up, the count is reset and a fresh start is queued 30
                        // minutes (1,800,000 ms) later.
                        sendEmptyMessageDelayed(MESSAGE_START, 30 * 60 * 1000);
                    } else {
                        if (getListener(OnlineTaskScheduler.this) != null) {
                            getListener(OnlineTaskScheduler.this).onRetry(getRetryCount(OnlineTaskScheduler.this));
                        }
                        runTask();
                    }
                    break;
                case MESSAGE_ON_SUCCESS:
                    setRetryCount(OnlineTaskScheduler.this, 0);
                    if (getListener(OnlineTaskScheduler.this) != null) {
                        // An obj that is not a ConfigResult reaches the listener as null.
                        ConfigResult result = msg.obj instanceof ConfigResult ? (ConfigResult) msg.obj : null;
                        getListener(OnlineTaskScheduler.this).onResult(result);
                    }
                    removeMessages(MESSAGE_START);
                    sendEmptyMessageDelayed(MESSAGE_START, 30 * 60 * 1000);
                    break;
            }
        }
    }

    public void start() {
        // Repeated calls while running do nothing, so the retry count is reset only on a real
        // start.
        if (running) return;
        running = true;
        retryCount = 0;
        if (listener != null) listener.onStart();
        handler.sendEmptyMessage(MESSAGE_START);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void stop() {
        running = false;
        // A task already inside run is not interrupted, and the messages it posts afterwards are
        // dropped by the running check.
        handler.removeCallbacksAndMessages(null);
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public boolean isExecuting() {
        return executing;
    }

    public static int incrementRetryCount(OnlineTaskScheduler scheduler) {
        // Post-increment: returns the old value, though the caller here ignores it.
        return scheduler.retryCount++;
    }

    public static int getRetryCount(OnlineTaskScheduler scheduler) {
        return scheduler.retryCount;
    }

    public static int setRetryCount(OnlineTaskScheduler scheduler, int retryCount) {
        return scheduler.retryCount = retryCount;
    }

    public static boolean setExecuting(OnlineTaskScheduler scheduler, boolean executing) {
        return scheduler.executing = executing;
    }

    public static boolean isRunning(OnlineTaskScheduler scheduler) {
        return scheduler.running;
    }

    public static TaskRunner getTaskRunner(OnlineTaskScheduler scheduler) {
        return scheduler.taskRunner;
    }

    public static TaskListener getListener(OnlineTaskScheduler scheduler) {
        return scheduler.listener;
    }
}
