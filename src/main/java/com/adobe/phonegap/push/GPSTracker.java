package com.adobe.phonegap.push;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's location: the newest last known fix of the enabled providers.
 */
public class GPSTracker {
    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location fix = locationManager.getLastKnownLocation(provider);
            // Providers without a fix are skipped and the newest fix by time wins; with none,
            // location stays null.
            if (fix != null && (location == null || fix.getTime() > location.getTime())) {
                location = fix;
            }
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Call only after canGetLocation() is true, else this throws NullPointerException.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
