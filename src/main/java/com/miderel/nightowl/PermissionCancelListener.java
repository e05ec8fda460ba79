/*
 * Finishes the given activity when a button on its dialog is pressed.
 */
package com.miderel.nightowl;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Close on the overlay-permission request: the app can't dim without it, so it closes.
 */
class PermissionCancelListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    PermissionCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is ignored, so any button wired to this listener closes the activity.
        activity.finish();
    }
}
