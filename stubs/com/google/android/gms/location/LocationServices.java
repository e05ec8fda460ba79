/*
 * Stand-in for Google Play services' location API, which these machines lack. Only the members
 * that the app calls; the last known location comes from Android's own LocationManager.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
