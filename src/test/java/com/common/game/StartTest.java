package com.common.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.common.common.R;
import com.common.common.UserApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void programStarts() {
        MainGameAct act = Robolectric.buildActivity(MainGameAct.class).setup().get();
        assertTrue(act.getApplication() instanceof UserApp);
        assertEquals(act.getApplication(), UserApp.curApp());
        assertNotNull(act.getGameGLSurfaceView());
        assertEquals("Cancel", act.getString(R.string.cancel));
    }
}
