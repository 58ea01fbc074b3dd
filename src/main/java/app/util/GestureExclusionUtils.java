/*
 * Turns system gesture exclusion on or off for one view on Android 10 and later.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

public class GestureExclusionUtils {
    public static void setGestureExclusion(Activity activity, View view, boolean enableExclusion) {
        // setSystemGestureExclusionRects exists only from API 29 (Q), so older devices do nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        // Skips missing views and activities that are destroyed or finishing.
        if (view == null || activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        ArrayList<Rect> exclusionRects = new ArrayList<>(2);
        if (enableExclusion) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Excludes the whole screen except a 16 dp strip at the bottom; on a 1080x2400 display
            // at density 2.75 the rect runs from 0,0 to 1080,2356.
            exclusionRects.add(new Rect(0, 0, dm.widthPixels, dm.heightPixels - (int) (dm.density * 16)));
        } else {
            // A single empty rect replaces the previous list, so no area is excluded.
            exclusionRects.add(new Rect());
        }
        view.setSystemGestureExclusionRects(exclusionRects);
    }
}
