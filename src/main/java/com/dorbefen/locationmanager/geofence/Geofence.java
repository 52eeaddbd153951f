package com.dorbefen.locationmanager.geofence;

/**
 * The identifier is kept as given; null or empty ones are not rejected.
 */
public class Geofence {
    private final String identifier;

    public Geofence(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
