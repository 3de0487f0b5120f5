/*
 * Uses reflection to replace the static collection of pending finisher runnables in
 * android.app.QueuedWork with a proxy from com.common.common.anr. The proxy is built from the
 * existing collection object. Progress is logged before and after the swap, and any exception is
 * printed and swallowed.
 */
package app.zendelio;

import android.os.Build;

import com.common.common.anr.ConcurrentLinkedQueueProxy;
import com.common.common.anr.LinkedListProxy;
import com.common.common.utils.ReflectUtils;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.channel.AppLogger;

public class QueuedWorkZendeLio {
    // Swaps QueuedWork's pending finisher collection for a proxy so that waiting on it cannot block.
    public static void hookQueuedWork() {
        try {
            AppLogger.log("HookQueuedWorkANR", "hook start");
            ReflectUtils mQueuedWork = ReflectUtils.reflect("android.app.QueuedWork");
            // Below API 26 the field is a ConcurrentLinkedQueue named sPendingWorkFinishers. From
            // 26 on it is a LinkedList named sFinishers. The field name and proxy type must match
            // the platform level.
            if (Build.VERSION.SDK_INT < 26) {
                @SuppressWarnings("unchecked")
                final ConcurrentLinkedQueue<Runnable> sPendingWorkFinishers = (ConcurrentLinkedQueue<Runnable>) mQueuedWork.field("sPendingWorkFinishers").get();
                mQueuedWork.setField("sPendingWorkFinishers", new ConcurrentLinkedQueueProxy<>(sPendingWorkFinishers));
            } else {
                @SuppressWarnings("unchecked")
                final LinkedList<Runnable> sFinishers = (LinkedList<Runnable>) mQueuedWork.field("sFinishers").get();
                mQueuedWork.setField("sFinishers", new LinkedListProxy<>(sFinishers));
            }
            AppLogger.log("HookQueuedWorkANR", "hook finish");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
