/*
 * Stores the dim percentage and the custom colour channels as ints in the default preferences,
 * each with its own default.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The dim values: the dim percentage (0 to 100) and the advanced filter's red, green and blue
 * (0 to 255 each), kept in the default shared preferences.
 */
public class DimmerController {

    protected final Context context;
    /**
     * Taken once at construction; the getters read from it on every call, so values written
     * elsewhere are still seen.
     */
    private final SharedPreferences prefs;

    public DimmerController(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getDimPercentage() {
        // Reads 50 when nothing has been stored.
        return prefs.getInt("dim_percentage", 50);
    }

    public void setDimPercentage(int value) {
        // The setters store the value as given, so callers keep to the documented ranges.
        prefs.edit().putInt("dim_percentage", value).apply();
    }

    public int getRedValue() {
        // Unset channels read 255, 120 and 0 for red, green and blue.
        return prefs.getInt("red", 255);
    }

    public void setRedValue(int value) {
        prefs.edit().putInt("red", value).apply();
    }

    public int getGreenValue() {
        return prefs.getInt("green", 120);
    }

    public void setGreenValue(int value) {
        prefs.edit().putInt("green", value).apply();
    }

    public int getBlueValue() {
        return prefs.getInt("blue", 0);
    }

    public void setBlueValue(int value) {
        prefs.edit().putInt("blue", value).apply();
    }
}
