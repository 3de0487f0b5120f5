/*
 * Static facade that forwards launcher registration and photo picking to a PhotoPickProvider
 * obtained from ProviderRouter. All four entry points share one cached provider reference. While
 * none is registered every call does nothing, so the caller's callback is never reached.
 */
package app.stats;

import android.app.Activity;

import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;

import router.ProviderRouter;

public class PhotoPickHelper {
    private static PhotoPickProvider provider;

    public static void registerLauncher(Activity activity) {
        PhotoPickProvider provider = getProvider();
        if (provider != null) {
            provider.registerPickLauncher(activity);
        }
    }

    public static void unregisterLauncher(Activity activity) {
        PhotoPickProvider provider = getProvider();
        if (provider != null) {
            provider.unregisterPickLauncher(activity);
        }
    }

    public static void pickFromAlbum(Activity activity, PhotoPickCallBack callBack) {
        PhotoPickProvider provider = getProvider();
        if (provider != null) {
            // Both pick methods pass the same true argument unchanged and hand the callback
            // straight to the provider.
            provider.pickPicFromAlbum(activity, true, callBack);
        }
    }

    public static void pickFromCamera(Activity activity, PhotoPickCallBack callBack) {
        PhotoPickProvider provider = getProvider();
        if (provider != null) {
            provider.pickPicFromCamera(activity, true, callBack);
        }
    }

    /**
     * Only a non-null result is cached, so a missing provider is looked up again on each call.
     */
    private static PhotoPickProvider getProvider() {
        if (provider == null) {
            provider = ProviderRouter.getInstance().getProvider(PhotoPickProvider.class);
        }
        return provider;
    }
}
