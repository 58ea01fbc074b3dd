/*
 * Static, stateless hook; its line goes through Logger2, so it also lands in the log file once
 * LogRecorder has started.
 */
package popup;

import app.analytics2.Logger2;

/**
 * The SDK's popups.
 */
public class PopupManager {

    /** Called right before a popup is shown; nothing in the SDK asks more of it than a log line. */
    public static void beforeShow() {
        Logger2.debug("COM-PopupManager", "beforeShow");
    }
}
