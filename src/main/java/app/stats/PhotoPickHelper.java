/*
 * Static pass-through to a PhotoPickProvider looked up lazily from the ServiceLocator. Each call
 * does nothing when no provider is available. Launchers are registered and unregistered per
 * activity, and both pick methods pass true as the second provider argument.
 */
package app.stats;

import android.app.Activity;

import com.common.route.photopick.PhotoPickCallBack;
import com.common.route.photopick.PhotoPickProvider;

import services.ServiceLocator;

public class PhotoPickHelper {

    private static PhotoPickProvider photoPickProvider;

    private static PhotoPickProvider getProvider() {
        if (photoPickProvider == null) {
            photoPickProvider = ServiceLocator.getInstance().getService(PhotoPickProvider.class);
        }
        return photoPickProvider;
    }

    public static void registerLauncher(Activity activity) {
        // getProvider fills the static field, so reading photoPickProvider directly afterwards
        // gets the same non-null instance.
        if (getProvider() != null) {
            photoPickProvider.registerPickLauncher(activity);
        }
    }

    public static void unregisterLauncher(Activity activity) {
        if (getProvider() != null) {
            photoPickProvider.unregisterPickLauncher(activity);
        }
    }


    public static void pickFromAlbum(Activity activity, PhotoPickCallBack callBack) {
        if (getProvider() != null) {
            photoPickProvider.pickPicFromAlbum(activity, true, callBack);
        }
    }

    public static void pickFromCamera(Activity activity, PhotoPickCallBack callBack) {
        if (getProvider() != null) {
            photoPickProvider.pickPicFromCamera(activity, true, callBack);
        }
    }
}
