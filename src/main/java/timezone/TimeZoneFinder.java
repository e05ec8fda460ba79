/*
 * Creates a provider from its class by reflection and passes time-zone lookups on to it.
 */
package timezone;

import java.util.TimeZone;

import timezoneprovider.SystemTimeZoneProvider;

/**
 * Finds the time zone of a place through the provider it is given.
 */
public final class TimeZoneFinder {

    private final SystemTimeZoneProvider provider;

    private TimeZoneFinder(SystemTimeZoneProvider provider) {
        this.provider = provider;
    }

    public static TimeZoneFinder withProvider(Class<? extends SystemTimeZoneProvider> providerClass) {
        try {
            // The class needs an accessible no-argument constructor; any reflective failure,
            // including an exception thrown by that constructor, surfaces as
            // IllegalArgumentException.
            return new TimeZoneFinder(providerClass.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public TimeZone getTimeZone(double latitude, double longitude) {
        return provider.getTimeZone(latitude, longitude);
    }
}
