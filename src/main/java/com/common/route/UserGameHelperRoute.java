/*
 * Forwards two SDK events to the game through whatever CallbackHelper instance is current, behind
 * a lazily made singleton.
 */
package com.common.route;

import app.callback2.CallbackHelper;

/**
 * The route back to the game.
 */
public class UserGameHelperRoute {
    private static volatile UserGameHelperRoute instance;

    public static UserGameHelperRoute getInstance() {
        if (instance == null) {
            synchronized (UserGameHelperRoute.class) {
                if (instance == null) {
                    instance = new UserGameHelperRoute();
                }
            }
        }
        return instance;
    }

    /**
     * The state goes on unchanged; the tests see it reach the engine as callback 83 with map key
     * code: 1 after the first sync, 2 after a refresh, 0 on failure.
     */
    public void onlineParamLoadStateCallBack(int state) {
        CallbackHelper.getInstance().onOnlineParamLoadState(state);
    }

    public void uattCallback(String result) {
        CallbackHelper.getInstance().onUattResult(result);
    }
}
