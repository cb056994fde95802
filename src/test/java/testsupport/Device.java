/*
 * Static helpers that set Robolectric's shadow device state for the tests. They cover the network,
 * the sticky battery broadcast, screen interactivity, an installed server app package backed by a
 * real zip file on disk, and a polling wait that keeps the main looper running while background
 * threads work. Each helper changes the shared test application, so its effect holds for the rest
 * of the calling test.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The device state that the tests set through Robolectric's shadows. */
public final class Device {
    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The active network: Wi-Fi or mobile, connected or not; Wi-Fi stays known to the system either way. */
    public static void network(boolean wifi, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype 0, available, and state. For
        // example, network(false, true) gives an active connected mobile network, while the Wi-Fi
        // entry below is reported as disconnected.
        NetworkInfo active = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(active);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi ? active : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** The sticky battery broadcast: charging or not, at the given percentage. */
    public static void battery(boolean charging, int percent) {
        // The level is read against a scale of 100, so percent 90 means 90 of 100. Because the
        // broadcast is sticky, a later registerReceiver with a null receiver still returns this
        // intent.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING
                        : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    public static void screen(boolean on) {
        // Whatever is set here is what PowerManager.isInteractive() then returns.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    /** Installs the VR server app, whose package file holds a manifest and its classes.dex. */
    public static void installVrServerApp() throws IOException {
        // The package file goes in the cache dir, the same place the tests put runtime.log.
        File apk = new File(app().getCacheDir(), "hvrsdkserverapp.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[] {3, 0, 8, 0});
            zip.putNextEntry(new ZipEntry("classes.dex"));
            // These 8 bytes are the length that LibUpdateClientTest expects for the copied
            // classes.dex.
            zip.write("dex\n035\0".getBytes(StandardCharsets.US_ASCII));
        }
        PackageInfo server = new PackageInfo();
        server.packageName = "com.huawei.hvrsdkserverapp";
        server.applicationInfo = new ApplicationInfo();
        server.applicationInfo.packageName = server.packageName;
        // sourceDir points at the zip, so code that looks the package up through PackageManager
        // can open its classes.dex.
        server.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app().getPackageManager()).installPackage(server);
    }

    /** Runs the main looper and waits until the condition holds, as the app's threads finish their work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 20 s. The condition is tested before any idle, so a condition that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Under the paused looper, work that background threads post to the main thread runs
            // only when the looper is idled. Each pass therefore drains it before the 10 ms sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is turned into an assertion failure, so the waiting test fails
                // instead of carrying on.
                throw new AssertionError(e);
            }
        }
    }
}
