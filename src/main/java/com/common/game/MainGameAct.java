package com.common.game;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import engine.GameSurfaceView;

/**
 * The launcher Activity: holds the game engine's GL surface.
 */
public class MainGameAct extends Activity {

    private GLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glSurfaceView = new GameSurfaceView(this);
        setContentView(glSurfaceView);
    }

    public GLSurfaceView getGameGLSurfaceView() {
        return glSurfaceView;
    }
}
