/*
 * Keeps the app's switches and schedule values as typed getters and setters over the default
 * shared preferences, each key with its own default. Two private overloads read and write booleans
 * and strings, and every public method goes through them, so all writes use apply().
 * DimmerController uses the same preferences file, so keys here must not clash with its keys.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The settings that the screens show and change, kept in the default shared preferences.
 * Times are stored as "h:mm AM/PM".
 */
public final class AppSettings {

    private AppSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        // Looked up on every call instead of cached; the same default file is shared across the
        // app.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static boolean get(Context context, String key, boolean defaultValue) {
        // A key must always be written with one type; reading a key that holds a string as a
        // boolean throws ClassCastException.
        return prefs(context).getBoolean(key, defaultValue);
    }

    private static void set(Context context, String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a later get sees
        // the new value straight away.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static String get(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    private static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean isPremium(Context context) {
        // PremiumDialogActivity sets this after a successful purchase; it reads false until then.
        return get(context, "premium", false);
    }

    public static void setPremium(Context context, boolean value) {
        set(context, "premium", value);
    }

    // Dimmer screen

    public static boolean isColorFilterEnabled(Context context) {
        // Off by default, so DimSettings.getColor gives a black overlay until the filter is turned
        // on.
        return get(context, "color_filter", false);
    }

    public static void setColorFilterEnabled(Context context, boolean value) {
        set(context, "color_filter", value);
    }

    public static boolean isBlueFilter(Context context) {
        // Defaults to true, so turning on the colour filter gives the fixed warm tint until this
        // is cleared and the stored red, green and blue take over.
        return get(context, "blue_filter", true);
    }

    public static void setBlueFilter(Context context, boolean value) {
        set(context, "blue_filter", value);
    }

    // Settings screen

    public static boolean isCoverNavEnabled(Context context) {
        // Read by Preferences.isFullCoverage on behalf of the services.
        return get(context, "cover_nav", false);
    }

    public static void setCoverNavEnabled(Context context, boolean value) {
        set(context, "cover_nav", value);
    }

    public static boolean isBootStartEnabled(Context context) {
        return get(context, "boot_start", false);
    }

    public static void setBootStartEnabled(Context context, boolean value) {
        set(context, "boot_start", value);
    }

    public static boolean isGreaterOpacityEnabled(Context context) {
        // Raises the overlay's top alpha in DimSettings.getColor from 200 to 250.
        return get(context, "greater_opacity", false);
    }

    public static void setGreaterOpacityEnabled(Context context, boolean value) {
        set(context, "greater_opacity", value);
    }

    public static boolean isMinBrightnessEnabled(Context context) {
        return get(context, "min_brightness", false);
    }

    public static void setMinBrightnessEnabled(Context context, boolean value) {
        set(context, "min_brightness", value);
    }

    public static boolean isShakeStopEnabled(Context context) {
        return get(context, "shake_stop", false);
    }

    public static void setShakeStopEnabled(Context context, boolean value) {
        set(context, "shake_stop", value);
    }

    // Schedule screen

    public static boolean isScheduleEnabled(Context context) {
        // The master schedule switch: Preferences reports no start or stop while it is off,
        // whatever sun mode or auto start and stop say.
        return get(context, "schedule", false);
    }

    public static void setScheduleEnabled(Context context, boolean value) {
        set(context, "schedule", value);
    }

    public static boolean isSunSchedule(Context context) {
        // When on, Preferences returns the stored sunset and sunrise in place of start_time and
        // stop_time, and treats both start and stop as enabled.
        return get(context, "sun_schedule", false);
    }

    public static void setSunSchedule(Context context, boolean value) {
        set(context, "sun_schedule", value);
    }

    public static boolean isAutoStartEnabled(Context context) {
        return get(context, "auto_start", false);
    }

    public static void setAutoStartEnabled(Context context, boolean value) {
        set(context, "auto_start", value);
    }

    public static boolean isAutoStopEnabled(Context context) {
        return get(context, "auto_stop", false);
    }

    public static void setAutoStopEnabled(Context context, boolean value) {
        set(context, "auto_stop", value);
    }

    public static String getStartTime(Context context) {
        // Default 10:00 PM, in the same h:mm AM/PM form that PermissionUtils.formatSunTime
        // produces.
        return get(context, "start_time", "10:00 PM");
    }

    public static void setStartTime(Context context, String value) {
        set(context, "start_time", value);
    }

    public static String getStopTime(Context context) {
        // Default 7:00 AM, earlier in the day than the default start, so an unchanged schedule
        // runs overnight.
        return get(context, "stop_time", "7:00 AM");
    }

    public static void setStopTime(Context context, String value) {
        set(context, "stop_time", value);
    }

    public static boolean isLocationSet(Context context) {
        return get(context, "location_set", false);
    }

    public static void setLocationSet(Context context, boolean value) {
        set(context, "location_set", value);
    }

    public static String getLocationName(Context context) {
        return get(context, "location_name", "");
    }

    public static void setLocationName(Context context, String value) {
        set(context, "location_name", value);
    }

    public static String getLatitude(Context context) {
        // Coordinates are stored as text rather than numbers; callers convert them.
        return get(context, "latitude", "");
    }

    public static void setLatitude(Context context, String value) {
        set(context, "latitude", value);
    }

    public static String getLongitude(Context context) {
        return get(context, "longitude", "");
    }

    public static void setLongitude(Context context, String value) {
        set(context, "longitude", value);
    }

    public static String getSunriseTime(Context context) {
        // Sunrise and sunset use the same h:mm AM/PM form; Preferences returns them as the stop
        // and start times in sun mode.
        return get(context, "sunrise_time", "");
    }

    public static void setSunriseTime(Context context, String value) {
        set(context, "sunrise_time", value);
    }

    public static String getSunsetTime(Context context) {
        return get(context, "sunset_time", "");
    }

    public static void setSunsetTime(Context context, String value) {
        set(context, "sunset_time", value);
    }
}
