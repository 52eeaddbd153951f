package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.geofence.Geofence;

/**
 * The geofence is not checked; null is kept and returned as is.
 */
public class GeofenceEvent {
    private final Geofence geofence;

    public GeofenceEvent(Geofence geofence) {
        this.geofence = geofence;
    }

    public Geofence getGeofence() {
        return geofence;
    }
}
