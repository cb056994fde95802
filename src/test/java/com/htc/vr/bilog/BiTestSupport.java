package com.htc.vr.bilog;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Device;

/** Plays Android's part for the BI log library: runs the upload service with the intents it is sent. */
public final class BiTestSupport {
    private BiTestSupport() {
    }

    /** A new process: the library's static state starts over. */
    static void newProcess() {
        // These are the library's defaults. The size tests rely on packageSize 20 * 1024 and
        // packageLine 20.
        ReflectionHelpers.setStaticField(BiLogger.class, "applicationContext", null);
        BiLogger.environment = BiLogger.DEFAULT_ENVIRONMENT;
        ReflectionHelpers.setStaticField(BiLogUploadService.class, "isAlarmOn", false);
        ReflectionHelpers.setStaticField(BiLogUploadService.class, "isTwitterAlarmOn", false);
        ReflectionHelpers.setStaticField(BiLogUploadService.class, "configExpireTime", 0L);
        ReflectionHelpers.setStaticField(BiLogUploadService.class, "isCompress", true);
        ReflectionHelpers.setStaticField(BiLogUploadService.class, "isDev", false);
        ReflectionHelpers.setStaticField(BiLogUploadService.class, "wifiOnly", true);
        ReflectionHelpers.setStaticField(BiLogUploadService.class, "screenOffOnly", true);
        ReflectionHelpers.setStaticField(BiLogUploadService.class, "environmentMapping", null);
        ReflectionHelpers.setStaticField(BiLogUploadService.class, "packageSize", 20 * 1024);
        ReflectionHelpers.setStaticField(BiLogUploadService.class, "packageLine", 20);
    }

    /** Runs the service as Android does: create, start with the intent, wait for stopSelf, destroy. */
    static void run(Intent intent) {
        ServiceController<BiLogUploadService> controller =
                Robolectric.buildService(BiLogUploadService.class, intent).create().startCommand(0, 1);
        // The service's work is not done when startCommand returns, so this waits for stopSelf
        // before destroying it.
        Device.waitFor(intent.getAction(), () -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    /** Runs the service with every intent that the app has started since the last call. */
    public static void runStarted() {
        Intent intent;
        // Keeps going until no intent is left, including intents started by the runs themselves.
        while ((intent = shadowOf(Device.app()).getNextStartedService()) != null) {
            run(intent);
        }
    }

    public static List<String> rows(String table) {
        List<String> contents = new ArrayList<>();
        try (SQLiteDatabase db = new BiLogDBHandler(Device.app()).getReadableDatabase();
             Cursor cursor = db.query(table, new String[] {"content"}, null, null, null, null, "_ID")) {
            while (cursor.moveToNext()) {
                contents.add(cursor.getString(0));
            }
        }
        return contents;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The intent of the pending alarm with this action, or null. */
    static Intent alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            // Alarms without a PendingIntent operation are skipped.
            if (operation != null && action.equals(shadowOf(operation).getSavedIntent().getAction())) {
                return shadowOf(operation).getSavedIntent();
            }
        }
        return null;
    }
}
