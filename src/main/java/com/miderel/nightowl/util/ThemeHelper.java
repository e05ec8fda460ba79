/*
 * Sets the app theme and, when a language has been chosen, switches the activity's resources to
 * that locale.
 */
package com.miderel.nightowl.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.miderel.nightowl.R;

import java.util.Locale;

/**
 * Applies the app's theme and the language picked in the drawer. Runs before the layout inflates.
 */
public class ThemeHelper {

    public static final String LANGUAGE_KEY = "language";

    private final Activity activity;

    public ThemeHelper(Activity activity) {
        this.activity = activity;
    }

    public void apply() {
        // setTheme must run before the layout is inflated, so apply belongs before setContentView.
        activity.setTheme(R.style.AppTheme);

        String language = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(LANGUAGE_KEY, null);
        // With no stored language, the device's locale stays in place.
        if (language != null) {
            Resources resources = activity.getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(new Locale(language));
            // Updates the resources in place, so later string lookups in this activity use the new
            // locale.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
