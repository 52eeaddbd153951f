package com.dorbefen.locationmanager.event;

/**
 * An event that the location manager hands to the headless task while the app is closed.
 */
public class HeadlessEvent {
    private final String name;
    private final Object event;

    public HeadlessEvent(String name, Object event) {
        this.name = name;
        this.event = event;
    }

    public String getName() {
        return name;
    }

    /**
     * Throws ClassCastException unless the event is a GeofenceEvent; a null event gives null.
     */
    public GeofenceEvent getGeofenceEvent() {
        return (GeofenceEvent) event;
    }
}
