package com.huawei.hvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibUpdateClientTest {
    @Test
    public void runUpdateLoadsTheServerAppsRuntimeThatThenReceivesCallsAndEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LibUpdateClient client = new LibUpdateClient(app);
        assertFalse(client.runUpdate());

        File apk = new File(app.getCacheDir(), "hvrsdkserverapp.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[] {3, 0, 8, 0});
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write("dex\n035\0".getBytes("US-ASCII"));
        }
        PackageInfo server = new PackageInfo();
        server.packageName = "com.huawei.hvrsdkserverapp";
        server.applicationInfo = new ApplicationInfo();
        server.applicationInfo.packageName = server.packageName;
        server.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(server);
        File log = new File(app.getCacheDir(), "runtime.log");
        System.setProperty("hvr.runtime.log", log.getPath());

        assertTrue(client.runUpdate());
        assertEquals(8, new File(app.getDir("SdkLibs", 0), "classes.dex").length());
        LibUpdateClient.loadClass(2, app);
        LibUpdateClient.NotifyEvent(3, 100L, 200L);
        assertEquals(List.of("setClass 2 " + app.getClass().getName(), "setEvent 3 100 200"), Files.readAllLines(log.toPath()));
    }
}
