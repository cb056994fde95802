/*
 * Checks that LocationHelper.getLocation returns a last-known fix only when location permission is
 * granted and the fix is new enough. Both providers are enabled and given fixes of different ages,
 * then the same query runs with permissions denied, with coarse permission granted, and with an
 * age limit of 0.
 */
package com.htc.ad.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    /**
     * Backdates the fix's time by ageMillis from now, so its age at query time is about that much.
     */
    private static Location fix(String provider, long ageMillis) {
        Location location = new Location(provider);
        location.setTime(System.currentTimeMillis() - ageMillis);
        return location;
    }

    @Test
    public void newestFreshFixOnlyWithPermission() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location network = fix(LocationManager.NETWORK_PROVIDER, 60_000);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        // The GPS fix is nine hours old and the network fix one minute old; with the limit 8 only
        // the network fix is expected back, and with the limit 0 neither one is.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 9 * 3600_000L));
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(LocationHelper.getInstance().getLocation(app, 8, LocationPriority.NORMAL));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(network, LocationHelper.getInstance().getLocation(app, 8, LocationPriority.NORMAL));
        assertNull(LocationHelper.getInstance().getLocation(app, 0, LocationPriority.NORMAL));
    }
}
