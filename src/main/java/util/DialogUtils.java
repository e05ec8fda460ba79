/*
 * Builds the app's alert dialogs in MyAlertDialogStyle and forwards short messages to AppUtils.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.miderel.nightowl.R;
import com.miderel.nightowl.util.AppUtils;

/**
 * The screens' dialogs and messages.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static void showErrorDialog(Activity activity, String title, String message,
                                       boolean cancelable) {
        // The OK button has no listener, so pressing it only closes the dialog; with cancelable
        // false, back presses and outside taps don't close it.
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showMessage(Context context, String message) {
        AppUtils.showMessage(context, message);
    }

    /**
     * Offers the system's location settings.
     */
    public static void showLocationDisabledDialog(Activity activity) {
        // The settings screen is only opened; nothing here learns whether location was turned on,
        // so callers check again later.
        new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                .setMessage(R.string.loc_disabled)
                .setPositiveButton(R.string.loc_settings, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
