/*
 * Boots the SDK and the game surface in onCreate, then serves as the host the SDK calls back into.
 * onCreate runs in a fixed order: the helper hears of app start and the launch intent, the GL
 * surface is set as content, the Activity is registered with GameHostHolder, and only then are the
 * helper and the online config marked initialized. The two public callback methods hand codes
 * straight to GameEngine: the map form returns the engine's answer, the list form returns nothing.
 */
package com.common.game;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics2.LaunchTimer;
import app.helper.UserAppHelper;
import app.onlineconfig.OnlineConfigManager;
import engine.GameEngine;
import engine.GameSurfaceView;
import host.GameHostHolder;

/**
 * The launcher Activity: holds the game engine's GL surface and hands the SDK's callbacks to the engine.
 */
public class MainGameAct extends Activity {

    private GLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAppHelper.getInstance().onAppStart(this);
        UserAppHelper.handleIntent(getIntent());
        UserAppHelper.getInstance().recordActivity(this);
        glSurfaceView = new GameSurfaceView(this);
        setContentView(glSurfaceView);
        GameHostHolder.getInstance().setActivity(this);
        UserAppHelper.markInitialized();
        OnlineConfigManager.getInstance().markInitialized();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first; what a repeated call does is up to
        // LaunchTimer.
        LaunchTimer.reportColdLaunch();
    }

    @Override
    protected void onDestroy() {
        // Clears the holder only if it still points at this Activity, so destroying an older
        // instance does not wipe out a newer one registered since.
        if (GameHostHolder.getInstance().getActivity() == this) {
            GameHostHolder.getInstance().setActivity(null);
        }
        super.onDestroy();
    }

    public GLSurfaceView getGameGLSurfaceView() {
        return glSurfaceView;
    }

    public String commonCallbackByMap(String code, HashMap<String, Object> params) {
        return GameEngine.onCallback(code, params);
    }

    public void commonCallbackByList(String code, List<Map<String, String>> list) {
        GameEngine.onCallbackList(code, list);
    }
}
