package com.htc.ad.adcontroller;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.htc.ad.common.BIReporter;
import com.htc.ad.common.RequestReporter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.AdServer;
import stubs.HostRouter;

/** Starts the ad SDK as the game does, against the stand-in ad server. */
final class AdTestSupport {
    static final String DEVICE_ID = "device-1234";

    private AdTestSupport() {
    }

    /** A new process: the SDK's singletons start over, as on the next launch of the game. */
    static void newProcess() {
        ReflectionHelpers.setStaticField(ADController.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(ADConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ClientIDHelper.class, "fetchStarted", false);
        ClientIDHelper.ready = false;
        ClientIDHelper.clientId = "";
        ((AtomicBoolean) ReflectionHelpers.getStaticField(ADRequestIdHelper.class, "firstLoad")).set(true);
        PreDownloadHelper.keepRetrying = true;
        ReflectionHelpers.setStaticField(BIReporter.class, "instance", null);
        ReflectionHelpers.setStaticField(RequestReporter.class, "instance", null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Wi-Fi, or a mobile connection when wifi is false. */
    static void network(boolean wifi) {
        network(wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, true);
    }

    /** A mobile network that has lost its connection. */
    static void offline() {
        network(ConnectivityManager.TYPE_MOBILE, false);
    }

    private static void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(active);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, type == ConnectivityManager.TYPE_WIFI ? active
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    /** Points the SDK at the stand-in (the HOST setting and the fixed config host) and creates the controller. */
    static ADController start(AdServer server, boolean wifi) {
        app().getSharedPreferences("HOST", Context.MODE_PRIVATE).edit().putString("host", server.base()).commit();
        HostRouter.route("ad-config.example", server.port());
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        network(wifi);
        ADController controller = ADController.getInstance(app());
        waitFor("config", () -> app().getSharedPreferences("ADCONFIG", Context.MODE_PRIVATE).contains("adConfigLastUpdate"));
        return controller;
    }

    static void init(ADController controller) {
        controller.init("lobby-key", "app-7", "com.example.game", 0, "2022.3");
        waitFor("predownload queue", () -> controller.mIsValid);
    }

    static PreDownloadHelper store(ADController controller) {
        return ReflectionHelpers.getField(controller, "mAdFetcher");
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The game's listener: keeps what update() delivers. */
    static final class Recorder implements ADControllerListener {
        final List<ADType> types = new CopyOnWriteArrayList<>();
        final List<ADFetcherResponse> responses = new CopyOnWriteArrayList<>();

        @Override
        public void OnFetchADCompleted(ADType type, ADFetcherResponse response) {
            types.add(type);
            responses.add(response);
        }

        /** Calls update() as the game's frame loop does until the next response arrives. */
        ADFetcherResponse next(ADController controller) {
            int seen = responses.size();
            waitFor("update", () -> {
                controller.update();
                return responses.size() > seen;
            });
            return responses.get(seen);
        }
    }
}
