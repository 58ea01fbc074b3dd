package com.common.game;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import app.helper.UserAppHelper;
import engine.GameSurfaceView;

/**
 * The launcher Activity: holds the game engine's GL surface.
 */
public class MainGameAct extends Activity {

    private GLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserAppHelper.getInstance().onAppStart(this);
        UserAppHelper.getInstance().recordActivity(this);
        glSurfaceView = new GameSurfaceView(this);
        setContentView(glSurfaceView);
        UserAppHelper.markInitialized();
    }

    public GLSurfaceView getGameGLSurfaceView() {
        return glSurfaceView;
    }
}
