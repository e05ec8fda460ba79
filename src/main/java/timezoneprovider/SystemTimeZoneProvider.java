/*
 * Serves as a provider that returns the default TimeZone for any latitude and longitude.
 */
package timezoneprovider;

import java.util.TimeZone;

/**
 * Answers with the device's own time zone, wherever the place is.
 */
public class SystemTimeZoneProvider {

    public TimeZone getTimeZone(double latitude, double longitude) {
        return TimeZone.getDefault();
    }
}
