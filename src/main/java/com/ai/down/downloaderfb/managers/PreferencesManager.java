/*
 * Lazily creates one process-wide wrapper around the private "preferences" SharedPreferences file.
 * getInstance is synchronized, so concurrent first calls still yield one instance.
 */
package com.ai.down.downloaderfb.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one store of settings, shared by its screens.
 */
public class PreferencesManager {
    private static PreferencesManager sInstance;
    private final SharedPreferences mPreferences;

    private PreferencesManager(Context context) {
        // The application context is used rather than the caller's, so the singleton does not keep
        // an activity alive.
        mPreferences = context.getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferencesManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesManager(context);
        }
        return sInstance;
    }
}
