/*
 * Turns coordinates into a readable place name, falling back to the numbers themselves.
 */
package util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Names a place from its coordinates.
 */
public final class GeocoderUtils {

    private GeocoderUtils() {
    }

    /**
     * The first address line that Android's Geocoder finds, else the coordinates as text.
     */
    public static String getAddress(Context context, double latitude, double longitude) {
        try {
            // Asks the Geocoder for at most one result.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(latitude, longitude, 1);
            // An empty result and a first address with no line both fall through to the fallback.
            if (addresses != null && !addresses.isEmpty()
                    && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException ignored) {
        }
        // Also reached after an IOException; example: 51.5 and -0.12 give "51.5, -0.12".
        return latitude + ", " + longitude;
    }
}
