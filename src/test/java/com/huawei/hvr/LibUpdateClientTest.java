/*
 * Checks the runtime update path under Robolectric. runUpdate is expected to return false while
 * the server app is missing. Once Device has installed it, runUpdate should copy its classes.dex
 * into the app's SdkLibs directory and load a runtime that writes each static call it receives,
 * one line per call, to the file named by the hvr.runtime.log property.
 */
package com.huawei.hvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Device;

@RunWith(RobolectricTestRunner.class)
public class LibUpdateClientTest {
    @Test
    public void runUpdateLoadsTheServerAppsRuntimeThatThenReceivesCallsAndEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LibUpdateClient client = new LibUpdateClient(app);
        assertFalse(client.runUpdate());

        Device.installVrServerApp();
        File log = new File(app.getCacheDir(), "runtime.log");
        System.setProperty("hvr.runtime.log", log.getPath());

        assertTrue(client.runUpdate());
        // The copied file must match the 8 bytes Device writes: d, e, x, newline, 0, 3, 5 and a
        // NUL.
        assertEquals(8, new File(app.getDir("SdkLibs", 0), "classes.dex").length());
        LibUpdateClient.loadClass(2, app);
        LibUpdateClient.NotifyEvent(3, 100L, 200L);
        assertEquals(List.of("setClass 2 " + app.getClass().getName(), "setEvent 3 100 200"), Files.readAllLines(log.toPath()));
        // A missing library path is expected to be tolerated: the test passes as long as loadSo
        // does not throw.
        LibUpdateClient.loadSo(new File(app.getCacheDir(), "missing.so").getPath());
    }
}
