/*
 * A single-method contract through which outside code supplies the host Activity.
 */
package app.activity;

import android.app.Activity;

public interface ActivityProvider {
    /**
     * 从外部获取acitvity
     */
    Activity getAct();
}
