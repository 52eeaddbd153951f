package com.dorbefen.locationmanager.adapter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The location manager's stored settings: which plugin runs each event.
 */
public class TSConfig {
    private static final String PREFERENCES = "TSConfig";

    private final SharedPreferences preferences;

    private TSConfig(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new object; all read and write the same preferences file.
     */
    public static TSConfig getInstance(Context context) {
        return new TSConfig(context);
    }

    public void setPluginForEvent(int event, String plugin) {
        // Keyed by plugin, so a later call for the same plugin overwrites its event.
        preferences.edit().putInt(plugin, event).apply();
    }

    public int getPluginForEvent(String plugin) {
        // 0 when no event is stored for that plugin.
        return preferences.getInt(plugin, 0);
    }
}
