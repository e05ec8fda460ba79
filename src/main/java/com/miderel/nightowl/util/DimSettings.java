/*
 * Wraps DimmerController's stored values for the services and combines them with the filter
 * settings into one overlay colour.
 */
package com.miderel.nightowl.util;

import android.content.Context;
import android.graphics.Color;

import util.AppSettings;
import util.DimmerController;

/**
 * The services' view of the dim values that DimmerController keeps, and the overlay's colour.
 */
public class DimSettings extends DimmerController {

    /** The warm tint of the blue light filter: red and green, no blue. */
    private static final int BLUE_FILTER_TINT = Color.rgb(255, 140, 0);

    public DimSettings(Context context) {
        super(context);
    }

    public int getPercentage() {
        // Same stored value as getDimPercentage, under the name the services use.
        return getDimPercentage();
    }

    public void setPercentage(int percentage) {
        setDimPercentage(percentage);
    }

    /**
     * The overlay's ARGB. The percentage sets the alpha, up to 200 of 255, or 250 with greater
     * opacity. Without the colour filter the overlay is black; the blue filter gives a fixed warm
     * tint, the advanced filter the stored red, green and blue.
     */
    public int getColor() {
        // Example: 50 percent gives 50 * 200 / 100 = 100; 33 percent with greater opacity gives
        // 8250 / 100 = 82, since integer division drops the fraction. A percentage within 0 to 100
        // keeps alpha within range.
        int alpha = getPercentage() * (AppSettings.isGreaterOpacityEnabled(context) ? 250 : 200) / 100;
        int tint = Color.BLACK;
        if (AppSettings.isColorFilterEnabled(context)) {
            tint = AppSettings.isBlueFilter(context) ? BLUE_FILTER_TINT
                    : Color.rgb(getRedValue(), getGreenValue(), getBlueValue());
        }
        // Only the tint's red, green and blue are kept; its own alpha is replaced by the computed
        // one.
        return Color.argb(alpha, Color.red(tint), Color.green(tint), Color.blue(tint));
    }
}
