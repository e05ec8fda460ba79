/*
 * Collects helpers the screens call for location permission and state, opening activities,
 * checking for the Play Store, formatting sun times and driving DimService through AppUtils.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.miderel.nightowl.util.AppUtils;
import com.miderel.nightowl.util.PackageNames;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The screens' helpers for permissions, location, other activities and the dimming service.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean isServiceRunning(Context context) {
        return AppUtils.isServiceRunning(context);
    }

    public static void startService(Context context) {
        AppUtils.startService(context);
    }

    public static void stopService(Context context) {
        AppUtils.stopService(context);
    }

    public static void openActivity(Activity activity, Class<? extends Activity> activityClass) {
        // Starts the activity with an explicit intent and no extras.
        activity.startActivity(new Intent(activity, activityClass));
    }

    public static boolean isPlayStoreInstalled(Context context) {
        // True when the package lookup in AppUtils finds the Play Store package.
        return AppUtils.isPackageInstalled(context, PackageNames.PLAY_STORE);
    }

    public static boolean hasLocationPermission(Context context) {
        // Checks fine location only; coarse location on its own counts as not granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes back to the fragment's onRequestPermissionsResult with request code 623.
     */
    public static void requestLocationPermission(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 623);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either GPS or the network provider is enough for location to count as on.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The sun library's "HH:mm" as the app's "h:mm AM/PM": "19:05" gives "7:05 PM".
     */
    public static String formatSunTime(String time) {
        try {
            // Locale.US keeps the AM/PM markers in English whatever the device language, matching
            // the stored time format.
            return new SimpleDateFormat("h:mm a", Locale.US)
                    .format(new SimpleDateFormat("HH:mm", Locale.US).parse(time));
        } catch (ParseException e) {
            // Text that does not parse as HH:mm comes back unchanged.
            return time;
        }
    }
}
