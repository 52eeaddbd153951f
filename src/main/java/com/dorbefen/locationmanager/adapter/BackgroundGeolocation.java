package com.dorbefen.locationmanager.adapter;

public class BackgroundGeolocation {
    /**
     * Name that marks a HeadlessEvent as carrying a GeofenceEvent.
     */
    public static final String EVENT_GEOFENCE = "geofence";
}
