/*
 * Contract for announcements: one call once the game's first scene has loaded, and a no-argument
 * notice that the config changed.
 */
package com.common.route.announcement;

import android.content.Context;

/**
 * Route: the in-game announcement, shown once the game's first scene has loaded.
 */
public interface AnnouncementProvider {
    void initInGameFirstSceneLoadEnd(Context context);

    void onConfigChanged();
}
