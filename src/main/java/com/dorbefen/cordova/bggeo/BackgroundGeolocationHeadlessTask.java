/*
 * Listens for headless background-geolocation events and, for geofence events only, sends the
 * geofence identifier to a fixed HTTPS endpoint. EventBus delivers onHeadlessTask on the main
 * thread, so that method only extracts the identifier. It hands the identifier to LongOperation,
 * whose doInBackground builds the URL, sends a GET, and logs the status and body.
 */
package com.dorbefen.cordova.bggeo;

import android.os.AsyncTask;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.event.HeadlessEvent;
import com.dorbefen.locationmanager.logger.TSLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BackgroundGeolocationHeadlessTask {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeadlessTask(HeadlessEvent headlessEvent) {
        String name = headlessEvent.getName();

        // Every other event name is ignored.
        if (name.equals(BackgroundGeolocation.EVENT_GEOFENCE)) {
            GeofenceEvent event = headlessEvent.getGeofenceEvent();
            String identifier = event.getGeofence().getIdentifier();

            new LongOperation().execute(identifier);
        }
    }

    private class LongOperation extends AsyncTask<String, Void, String> {

        private String apiHost = "https://api.notify-host.example";

        @Override
        protected String doInBackground(String... params) {
            SendHeadless(params[0]);
            return "";
        }

        private void SendHeadless(String identifier) {
            try {
                // The identifier is form-encoded as UTF-8 before being inserted, so "home zone"
                // becomes "home+zone" in the query.
                String strUrl = String.format(apiHost + "/api/Geofence/?identifier=%s", URLEncoder.encode(identifier, "UTF-8"));

                TSLog.logger.debug("url: : " + strUrl);
                URL url = new URL(strUrl);

                // The cast to HttpsURLConnection depends on apiHost using the https scheme.
                HttpURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.setDoInput(true);
                TSLog.logger.debug("Connecting to URL Start");
                try {
                    urlConnection.connect();

                    TSLog.logger.debug("Connection Response Code: " + urlConnection.getResponseCode());
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
                    StringBuffer response = new StringBuffer();

                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    TSLog.logger.debug("Response: " + response.toString());
                    in.close();
                } finally {
                    // Runs even when reading fails. The exception still propagates to the outer
                    // catch, so the "End" line is logged only after a complete read.
                    urlConnection.disconnect();
                }
                TSLog.logger.debug("Connecting to URL End");
            } catch (IOException ioe) {
                // Any IOException, including the one getInputStream throws on an error status, is
                // logged and not rethrown, so the background task always finishes normally.
                TSLog.logger.error(TSLog.error(ioe.getMessage()));
            }
        }

    }

}
