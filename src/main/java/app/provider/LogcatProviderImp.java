/*
 * Handles the logcat view calls only by writing a debug line under the COM-LogcatProvider tag; no
 * view is shown or hidden.
 */
package app.provider;

import com.common.route.logcat.LogcatProvider;

import app.analytics2.Logger2;

public class LogcatProviderImp implements LogcatProvider {
    private void log(String msg) {
        Logger2.debug("COM-LogcatProvider", msg);
    }

    @Override
    public void showLogcatView() {
        log("showLogcatView");
    }

    @Override
    public void hideLogcatView() {
        log("hideLogcatView");
    }
}
