package com.common.run;

import com.common.common.UserApp;
import com.common.game.MainGameAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program under Robolectric and prints what happened (README: "Start the program").
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        System.out.println("START: application " + UserApp.curApp().getClass().getName());
        System.out.println("START: activity " + act.getClass().getName() + " resumed, surface "
                + act.getGameGLSurfaceView().getClass().getName());
    }
}
