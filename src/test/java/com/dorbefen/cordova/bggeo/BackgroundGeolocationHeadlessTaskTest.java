package com.dorbefen.cordova.bggeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import backend.BackEnd;

import com.dorbefen.Device;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.event.HeadlessEvent;
import com.dorbefen.locationmanager.geofence.Geofence;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundGeolocationHeadlessTaskTest {
    private final BackgroundGeolocationHeadlessTask task = new BackgroundGeolocationHeadlessTask();
    private BackEnd backEnd;

    @Before
    public void setUp() throws Exception {
        backEnd = BackEnd.start();
        // Registered for each test and unregistered in tearDown, so tasks don't pile up across
        // tests and repeat the calls.
        EventBus.getDefault().register(task);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(task);
        backEnd.stop();
    }

    private void postGeofenceEvent(String identifier) throws Exception {
        EventBus.getDefault().post(new HeadlessEvent(BackgroundGeolocation.EVENT_GEOFENCE,
                new GeofenceEvent(new Geofence(identifier))));
        // The call runs on an AsyncTask, so wait before any assert.
        Device.awaitBackgroundTasks();
    }

    @Test
    public void geofenceEventCallsBackEndWithItsIdentifier() throws Exception {
        postGeofenceEvent("home");
        assertEquals(List.of("/api/Geofence/?identifier=home"), backEnd.calls);
        // The back end answers with the identifier, so this log line shows the task logs the
        // response body.
        assertTrue(ShadowLog.getLogsForTag("TSLog").stream().anyMatch(log -> log.msg.equals("Response: home")));
    }

    @Test
    public void identifierWithSpaceReachesBackEndWhole() throws Exception {
        postGeofenceEvent("my home");
        // The space arrives as "+", so the identifier must be sent form-encoded.
        assertEquals(List.of("/api/Geofence/?identifier=my+home"), backEnd.calls);
    }

    @Test
    public void failedCallIsLoggedAsError() throws Exception {
        // Stopped before the post so the call fails and the task has to log an error.
        backEnd.stop();
        postGeofenceEvent("home");
        assertTrue(ShadowLog.getLogsForTag("TSLog").stream().anyMatch(log -> log.type == Log.ERROR));
    }

    @Test
    public void otherEventMakesNoCall() throws Exception {
        // Any event name other than "geofence" must make no back-end call.
        EventBus.getDefault().post(new HeadlessEvent("location", null));
        Device.awaitBackgroundTasks();
        assertEquals(List.of(), backEnd.calls);
    }
}
