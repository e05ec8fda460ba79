/*
 * Sends the user to the system's overlay-permission screen for this app's own package.
 */
package com.miderel.nightowl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system's overlay-permission screen for this app; the answer comes back to
 * MainActivity.onActivityResult with request code 1234.
 */
class PermissionRequestListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    PermissionRequestListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The package URI opens the screen on this app alone; request code 1234 must stay equal to
        // the one its result handler compares against.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), 1234);
    }
}
