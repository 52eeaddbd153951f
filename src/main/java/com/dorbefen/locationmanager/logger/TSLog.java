package com.dorbefen.locationmanager.logger;

import android.util.Log;

/**
 * The location manager's log, written through android.util.Log under one tag.
 */
public class TSLog {
    /**
     * Tests read the log back by this tag, so changing it breaks them.
     */
    private static final String TAG = "TSLog";

    public static final Logger logger = new Logger();

    /** Marks a message as an error. */
    public static String error(String message) {
        // Only prefixes the text; nothing is logged until it is passed to a Logger method.
        return "ERROR: " + message;
    }

    public static class Logger {
        public void debug(String message) {
            Log.d(TAG, message);
        }

        public void warn(String message) {
            Log.w(TAG, message);
        }

        public void error(String message) {
            Log.e(TAG, message);
        }
    }
}
