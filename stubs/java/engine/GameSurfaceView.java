package engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the game engine's GL surface (the engine and its GL renderer are not here).
 * There is no GL thread under Robolectric: events queued on the surface run on the main looper.
 */
public class GameSurfaceView extends GLSurfaceView {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public GameSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void queueEvent(Runnable r) {
        handler.post(r);
    }
}
