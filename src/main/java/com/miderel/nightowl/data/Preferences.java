/*
 * Turns the stored settings in AppSettings and the default preferences into the answers the
 * services need, choosing between sun mode and the manual times. Every call reads the stored
 * values afresh, so nothing is cached between calls.
 */
package com.miderel.nightowl.data;

import android.content.Context;
import android.preference.PreferenceManager;

import util.AppSettings;

/**
 * What the services read of the settings: the notification, the overlay's coverage, and the
 * schedule's start and stop. In sun mode dimming starts at sunset and stops at sunrise.
 */
public class Preferences {

    private final Context context;

    private Preferences(Context context) {
        this.context = context;
    }

    public static Preferences getInstance(Context context) {
        // Keeps the application context, so an activity passed in is not held; each call builds a
        // new instance.
        return new Preferences(context.getApplicationContext());
    }

    public boolean isNotificationHidden() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("notification_hidden", false);
    }

    public boolean isFullCoverage() {
        return AppSettings.isCoverNavEnabled(context);
    }

    public boolean isStartTimeEnabled() {
        // Example: schedule on, sun mode off and auto start off gives false; turning on sun mode
        // alone makes it true.
        return AppSettings.isScheduleEnabled(context)
                && (AppSettings.isSunSchedule(context) || AppSettings.isAutoStartEnabled(context));
    }

    public String getStartTime() {
        // Sun mode puts the stored sunset time in place of the manual start time.
        return AppSettings.isSunSchedule(context)
                ? AppSettings.getSunsetTime(context) : AppSettings.getStartTime(context);
    }

    public boolean isStopTimeEnabled() {
        return AppSettings.isScheduleEnabled(context)
                && (AppSettings.isSunSchedule(context) || AppSettings.isAutoStopEnabled(context));
    }

    public String getStopTime() {
        return AppSettings.isSunSchedule(context)
                ? AppSettings.getSunriseTime(context) : AppSettings.getStopTime(context);
    }
}
