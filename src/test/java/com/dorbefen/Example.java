package com.dorbefen;

import android.app.Application;
import android.os.Bundle;

import backend.BackEnd;

import com.adobe.phonegap.push.SilentPush;
import com.dorbefen.cordova.bggeo.BackgroundGeolocationHeadlessTask;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.event.HeadlessEvent;
import com.dorbefen.locationmanager.geofence.Geofence;
import com.dorbefen.locationmanager.verification.AppVerifier;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the hosts that call this code: the device gives -Dlocation, the push plugin hands
 * -Dpush to SilentPush, the location library posts a geofence event for -Dgeofence to the
 * headless task and checks the licence.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Sends the log to standard output so a run shows the TSLog lines.
        ShadowLog.stream = System.out;
        BackEnd backEnd = BackEnd.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // -Dlocation must be "latitude,longitude", e.g. "0.5,1.5"; a missing property, a
            // missing part or a non-numeric part throws.
            String[] location = System.getProperty("location").split(",");
            Device.giveLocation(app, Double.parseDouble(location[0]), Double.parseDouble(location[1]));

            // -Dpush must be a JSON object; each value goes into the Bundle as its string form, so
            // {"sId":7} gives "7".
            JSONObject push = new JSONObject(System.getProperty("push"));
            Bundle extras = new Bundle();
            for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extras.putString(key, push.get(key).toString());
            }
            SilentPush silentPush = new SilentPush(app, extras);
            silentPush.CheckSilentPush();
            silentPush.TestLocation();

            // Registered before the post, since EventBus delivers only to subscribers registered
            // at that time.
            EventBus.getDefault().register(new BackgroundGeolocationHeadlessTask());
            // A missing -Dgeofence gives a Geofence with a null identifier.
            EventBus.getDefault().post(new HeadlessEvent(BackgroundGeolocation.EVENT_GEOFENCE,
                    new GeofenceEvent(new Geofence(System.getProperty("geofence")))));

            AppVerifier.getInstance().configure(app, AppVerifier.PLUGIN_EVENT_ID);
            System.out.println("isLicensed: " + AppVerifier.getInstance().isLicensed(app));

            // Waits for background calls before finally stops the back end, so they don't find it
            // gone.
            Device.awaitBackgroundTasks();
        } finally {
            backEnd.stop();
        }
    }
}
