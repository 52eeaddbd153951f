/*
 * Decides, from a push notification's extras, whether the device is inside a polygon given in the
 * "polygonPoints" extra. If it is, it sends a GET to the NotificationItemRedirect path under the
 * "api" extra, with the "sId" extra as the id. CheckSilentPush does this on the calling thread and
 * reads only the response status. TestLocation passes sId and api to LongOperation, which repeats
 * the same steps on a background thread and also reads and logs the response body. Both paths use
 * the context and extras stored by the constructor and share the ray-casting test
 * isPointInPolygon.
 */
package com.adobe.phonegap.push;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SilentPush {
    String polygonPoints;
    /**
     * Supplies sId, api and polygonPoints to both check paths, so it must be non-null before
     * either path runs.
     */
    Bundle extras=null;
    Context context=null;

    private static final String TAG = "SilentPush";



    public SilentPush(Context context, Bundle extras){

        this.extras = extras;
        this.context = context;
    }

    /**
     * Reads sId and api here on the caller's thread. The location read, polygon parsing and
     * request all happen later in LongOperation, and execute returns at once, so nothing is
     * reported back to the caller.
     */
    public void TestLocation() {
        String sId = extras.getString("sId");
        String api = extras.getString("api");


        new LongOperation().execute(sId, api);
    }

    public void CheckSilentPush(){

        Log.d(TAG, "In CheckSilentPsuh");
        GPSTracker gps = new GPSTracker(context);


        // When no location is available, the check ends with only a log line and no request is
        // sent.
        if (!gps.canGetLocation()) {
            Log.d(TAG, "Can't get location");
        }
        else {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            // Latitude becomes x and longitude becomes y, so the polygon's "x" and "y" values must
            // use the same order for the containment test to match.
            Point point = new Point(latitude, longitude);

            String polygonPointsResult=extras.getString("polygonPoints");
            // A missing polygonPoints extra skips the rest silently: there is no containment test
            // and no request.
            if (polygonPointsResult!=null) {
                try {
                    JSONArray jsonPoints = new JSONArray(polygonPointsResult);
                    ArrayList<Point> polygonPoints = new ArrayList<Point>();
                    for (int i = 0; i < jsonPoints.length(); i++) {

                        // Each element must be an object with numeric x and y. A missing key or a
                        // non-object element throws JSONException, which abandons the whole check
                        // before any request is made.
                        polygonPoints.add(new Point(jsonPoints.getJSONObject(i).getDouble("x"), jsonPoints.getJSONObject(i).getDouble("y")));
                    }
                    Point[] polygon = new Point[polygonPoints.size()];
                    polygon = polygonPoints.toArray(polygon);
                    boolean isInPolygon=isPointInPolygon(polygon, point);


                    Log.d(TAG, "isInPolygon: " + isInPolygon);
                    Log.d(TAG, "jsonObject Message: json object created");

                    if (isInPolygon) {
                        HttpURLConnection urlConnection = null;
                        try {
                            String sId = extras.getString("sId");
                            String apiUrl = extras.getString("api");


                            Log.d(TAG, "URL: " + apiUrl +"/api/NotificationItemRedirect/?callback=jQuery182023454328615230846_1482446625085&id=" + sId);

                            // The URL is the api extra followed by a fixed path and query, with
                            // sId appended unencoded as the id parameter.
                            URL url = new URL(apiUrl + "/api/NotificationItemRedirect/?callback=jQuery182023454328615230846_1482446625085&id=" + sId);

                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestMethod("GET");
                            urlConnection.setDoOutput(false);
                            urlConnection.setDoInput(true);
                            Log.d(TAG, "Connecting to URL Start");
                            urlConnection.connect();
                            // getResponseCode is what sends the request and waits for the reply.
                            // The body is never read on this path, so only the status is logged.
                            Log.d(TAG, "Connection Response Code: " + urlConnection.getResponseCode());
                            Log.d(TAG, "Connecting to URL End");
                        } catch (Exception e) {
                            // Any failure, such as a malformed URL or a network error, is logged
                            // and swallowed, so the caller never sees it.
                            Log.d(TAG, "Error Calling PS API: " + e.toString());
                        } finally {
                            // Runs in finally, so the connection is released whether or not the
                            // request succeeded.
                            if (urlConnection != null) {
                                urlConnection.disconnect();
                            }
                        }

                    }

                } catch (JSONException e) {

                    Log.d(TAG, "jsonObject Exception: " + e.toString());
                }

            }
        }
    }

    /**
     * A plain coordinate pair with no validation. When built from the GPS reading, x holds
     * latitude and y holds longitude.
     */
    public class Point{
        double x;
        double y;
        public Point(double x,double y){
            this.x=x;
            this.y=y;
        }


    }


    // Ray casting: toggles the result for each polygon edge crossed by a horizontal ray from the point.
    private boolean isPointInPolygon(Point[] poly, Point point) {
        // The half-open y test (lower end inclusive, upper end exclusive) counts a vertex at the
        // point's height for only one of its two edges, and it never admits a horizontal edge, so
        // the division cannot be by zero. Example: for the square (0,0),(0,2),(2,2),(2,0) and
        // point (1,1), only the edges at x=0 and x=2 span y=1. Their crossing x values are 0 and
        // 2, only 1<2 holds, so there is one toggle and the result is true. An empty array returns
        // false.
        boolean inside = false;
        // j trails i by one and starts at the last vertex, so the closing edge from the last
        // vertex back to the first is included.
        for (int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
            if ((((poly[i].y <= point.y) && (point.y < poly[j].y)) || ((poly[j].y <= point.y) && (point.y < poly[i].y)))
                    && (point.x < (poly[j].x - poly[i].x) * (point.y - poly[i].y) / (poly[j].y - poly[i].y) + poly[i].x))
                inside = !inside;
        }
        return inside;
    }

    /**
     * Repeats CheckSilentPush's steps off the calling thread. It reads the polygon from the outer
     * extras but takes sId and api from the execute arguments.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
             // params must hold at least two values, in the order sId, api, as TestLocation passes
             // them.
             SendHeadless(params[0], params[1]);
            return "";
        }

        private void SendHeadless(String sId, String api) {

            Log.d(TAG, "In CheckSilentPsuh");
            GPSTracker gps = new GPSTracker(context);


            if (!gps.canGetLocation()) {
                Log.d(TAG, "Can't get location");
            } else {
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                Point point = new Point(latitude, longitude);

                String polygonPointsResult = extras.getString("polygonPoints");
                if (polygonPointsResult != null) {
                    try {
                        JSONArray jsonPoints = new JSONArray(polygonPointsResult);
                        ArrayList<Point> polygonPoints = new ArrayList<Point>();
                        for (int i = 0; i < jsonPoints.length(); i++) {

                            polygonPoints.add(new Point(jsonPoints.getJSONObject(i).getDouble("x"), jsonPoints.getJSONObject(i).getDouble("y")));
                        }
                        Point[] polygon = new Point[polygonPoints.size()];
                        polygon = polygonPoints.toArray(polygon);
                        boolean isInPolygon = isPointInPolygon(polygon, point);


                        Log.d(TAG, "isInPolygon: " + isInPolygon);
                        Log.d(TAG, "jsonObject Message: json object created");

                        if (isInPolygon) {
                            HttpURLConnection urlConnection = null;
                            try {

                                Log.d(TAG, "URL: " + api + "/api/NotificationItemRedirect/?callback=jQuery182023454328615230846_1482446625085&id=" + sId);

                                URL url = new URL(api + "/api/NotificationItemRedirect/?callback=jQuery182023454328615230846_1482446625085&id=" + sId);

                                urlConnection = (HttpURLConnection) url.openConnection();
                                urlConnection.setRequestMethod("GET");

                                urlConnection.setDoOutput(false);
                                urlConnection.setDoInput(true);
                                Log.d(TAG, "Connecting to URL Start");
                                urlConnection.connect();
                                Log.d(TAG, "Connection Response Code: " + urlConnection.getResponseCode());
                                // getInputStream throws for error statuses, which goes to the
                                // catch below, so the body is logged only for successful
                                // responses.
                                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                                StringBuffer response = new StringBuffer();

                                String inputLine;
                                while ((inputLine = in.readLine()) != null) {
                                    response.append(inputLine);
                                }
                                Log.d(TAG, "Response: " + response.toString());
                                Log.d(TAG, "Connecting to URL End");
                            } catch (Exception e) {
                                Log.d(TAG, "Error Calling PS API: " + e.toString());
                            } finally {
                                if (urlConnection != null) {
                                    urlConnection.disconnect();
                                }
                            }

                        }

                    } catch (JSONException e) {

                        Log.d(TAG, "jsonObject Exception: " + e.toString());
                    }

                }
            }
        }

    }

}
