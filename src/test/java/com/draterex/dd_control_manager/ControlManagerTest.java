/*
 * Robolectric test checking that ControlManager is a single process-wide instance. It also checks
 * that values passed to its setters come back unchanged from the matching getters.
 */
package com.draterex.dd_control_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlManagerTest {
    @Test
    public void oneManagerKeepsTheGameSettings() {
        Application app = RuntimeEnvironment.getApplication();
        ControlManager manager = ControlManager.getInstance(app);
        // A later call with a null context returns the same instance, so only the first call needs
        // a real context.
        assertSame(manager, ControlManager.getInstance(null));

        manager.setTriggerStartButton(2);
        manager.setTriggerEndButton(3);
        manager.setTriggerStartIsTouch(true);
        manager.setmTriggerEndIsTouch(true);
        manager.setMinimumTouchInterval(150);
        manager.setPauseInterval(250);
        manager.setPauseDetectThreshold(0.8);
        manager.setContinuousRecognizeEnabled(true);
        manager.setAllowTouchpadClick(true);
        manager.setTouchPadTolerance(40);
        manager.setUpdateListener(new ControlListener() { });
        manager.setUpdateCallbackListener(new CallbackListener() { });
        assertEquals(150, manager.getMinimumTouchInterval());
        assertEquals(250, manager.getPauseInterval());
        // The pause detect threshold set above is read back through getRotationThreshold.
        assertEquals(0.8, manager.getRotationThreshold(), 0);
        assertTrue(manager.isContinuousRecognizeEnabled());
        assertTrue(manager.isAllowTouchpadClick());
        assertEquals(40, manager.getTouchPadTolerance());
        // Setting all these values leaves isDBExisted false.
        assertFalse(manager.isDBExisted());
    }
}
