package com.dorbefen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import java.util.concurrent.FutureTask;

/** Plays the device for the example and the tests: its location and its background threads. */
public final class Device {
    private Device() {
    }

    public static void giveLocation(Application app, double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamped with the current time so GPSTracker prefers it over any older fix from other
        // providers.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Returns once the AsyncTasks started so far have ended: they run one after another. */
    public static void awaitBackgroundTasks() throws Exception {
        // An empty task queued last: since the serial executor runs tasks in order, its end means
        // all earlier ones have ended.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        // Blocks with no time limit; a task that never ends hangs the test.
        last.get();
    }
}
