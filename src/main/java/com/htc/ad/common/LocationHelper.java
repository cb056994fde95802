/*
 * Finds a recent location without asking for a new one. It first checks that coarse or fine
 * location permission is granted, then reads each enabled provider's last-known fix and keeps the
 * newest one inside the age window. The single shared instance holds no state between calls.
 */
package com.htc.ad.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Picks the newest last-known fix among the enabled location providers.
 */
public final class LocationHelper {
    private static final LocationHelper INSTANCE = new LocationHelper();
    /**
     * Equals 3,600,000 ms. The long type makes the product with maxAgeHours long, so large hour
     * counts do not overflow int.
     */
    private static final long MILLIS_PER_HOUR = 60 * 60 * 1000L;

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when the location permission is missing or no enabled provider has a fix newer
     * than maxAgeHours.
     */
    public Location getLocation(Context context, int maxAgeHours, LocationPriority priority) {
        // Either permission is enough; null is returned only when both are denied.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Cutoff time: with maxAgeHours 24 it is now minus 86,400,000 ms, and fixes stamped
        // earlier are skipped.
        long oldest = System.currentTimeMillis() - maxAgeHours * MILLIS_PER_HOUR;
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // The strict greater-than keeps the provider seen first when two fixes have the same
            // timestamp.
            if (location != null && location.getTime() >= oldest
                    && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
