/*
 * Lets outside code supply the host Activity and ask it to finish.
 */
package app.activity;

import android.app.Activity;

public interface ActivityCallback {
    /**
     * 从外部获取acitvity
     */
    Activity getAct();

    /**
     * 关闭调用的activity
     */
    void finishAct();
}
