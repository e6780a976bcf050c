/*
 * Gives one shared handle to a private preferences file. getInstance always works with the
 * application context of the context it is handed, and getPref exposes the opened
 * SharedPreferences for reads and edits.
 */
package com.ixtedex.slide.show.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's SharedPreferences file.
 */
public class PreferencesManager {
    private static final String PREFERENCES_NAME = "slideshow_preferences";
    private static PreferencesManager instance;

    private final Context context;
    private final SharedPreferences pref;

    public static synchronized PreferencesManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The instance is rebuilt only when the application context differs, so callers from
        // different activities share one object.
        if (instance == null || instance.context != appContext) {
            instance = new PreferencesManager(appContext);
        }
        return instance;
    }

    private PreferencesManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPref() {
        return pref;
    }
}
