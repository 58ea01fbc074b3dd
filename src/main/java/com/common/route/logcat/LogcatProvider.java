/*
 * Paired show and hide calls for an on-screen log view; the interface keeps no state.
 */
package com.common.route.logcat;

/** Route: the in-game logcat view. */
public interface LogcatProvider {
    void showLogcatView();

    void hideLogcatView();
}
