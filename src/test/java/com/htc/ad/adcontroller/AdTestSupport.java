package com.htc.ad.adcontroller;

import android.content.Context;
import android.provider.Settings;

import com.htc.ad.common.BIReporter;
import com.htc.ad.common.RequestReporter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.util.ReflectionHelpers;

import stubs.AdServer;
import stubs.HostRouter;
import testsupport.Device;

/** Starts the ad SDK as the game does, against the stand-in ad server. */
final class AdTestSupport {
    /**
     * The Settings.Secure.ANDROID_ID value that start() writes for the SDK to read.
     */
    static final String DEVICE_ID = "device-1234";

    private AdTestSupport() {
    }

    /** A new process: the SDK's singletons start over, as on the next launch of the game. */
    static void newProcess() {
        // Each SDK static that outlives a test in the same JVM is reset here, so every test takes
        // the first-launch path. A new static in the SDK needs a line here too.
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

    /** Points the SDK at the stand-in (the HOST setting and the fixed config host) and creates the controller. */
    static ADController start(AdServer server, boolean wifi) {
        // commit() writes synchronously, so the host is stored before getInstance below reads it.
        Device.app().getSharedPreferences("HOST", Context.MODE_PRIVATE).edit().putString("host", server.base()).commit();
        HostRouter.route("ad-config.example", server.port());
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Device.network(wifi, true);
        ADController controller = ADController.getInstance(Device.app());
        // getInstance can return before the config is fetched; waiting for adConfigLastUpdate in
        // ADCONFIG keeps later steps from racing it.
        Device.waitFor("config", () -> Device.app().getSharedPreferences("ADCONFIG", Context.MODE_PRIVATE).contains("adConfigLastUpdate"));
        return controller;
    }

    static void init(ADController controller) {
        controller.init("lobby-key", "app-7", "com.example.game", 0, "2022.3");
        // init returns before mIsValid is set, so callers wait for it.
        Device.waitFor("predownload queue", () -> controller.mIsValid);
    }

    /** start, then the game's listener and init, as the game does at launch. */
    static ADController startInitialized(AdServer server, boolean wifi, ADControllerListener listener) {
        ADController controller = start(server, wifi);
        controller.setListener(listener);
        init(controller);
        return controller;
    }

    static PreDownloadHelper store(ADController controller) {
        return ReflectionHelpers.getField(controller, "mPreDownloader");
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
            // The index of the first response after this call; responses delivered earlier are
            // skipped.
            int seen = responses.size();
            Device.waitFor("update", () -> {
                // Responses reach the listener only through update(), so each poll calls it.
                controller.update();
                return responses.size() > seen;
            });
            return responses.get(seen);
        }
    }
}
