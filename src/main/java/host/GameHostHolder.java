/*
 * Process-wide holder of the one Activity that receives game callbacks; MainGameAct sets it in
 * onCreate and clears it in onDestroy. Both the singleton and the field are volatile, so a reader
 * on another thread sees the latest set without taking a lock.
 */
package host;

import android.app.Activity;

/**
 * Holds the game's Activity, which receives the callbacks to the game.
 */
public class GameHostHolder {
    private static volatile GameHostHolder instance;
    /**
     * Null before onCreate and after onDestroy; CallbackTest shows queries then fall back, e.g.
     * changeUserGold returns 0.
     */
    private volatile Activity activity;

    public static GameHostHolder getInstance() {
        if (instance == null) {
            synchronized (GameHostHolder.class) {
                if (instance == null) {
                    instance = new GameHostHolder();
                }
            }
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
