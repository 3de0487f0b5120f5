package res;

import android.content.Context;

import lifecycle.ActivityTracker;

/**
 * Finds the app's resources by type and name.
 */
public class ResourceUtil {

    /** The id of the resource, or 0 when there is none. */
    public static int getIdentifier(String type, String name) {
        Context context = ActivityTracker.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
