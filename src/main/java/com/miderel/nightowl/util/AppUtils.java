/*
 * Groups small app-wide helpers and is where the other helper classes send every start, stop and
 * running check of DimService, so changes to how the service is driven belong here.
 */
package com.miderel.nightowl.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.miderel.nightowl.service.DimService;

import util.ServiceUtils;

/**
 * App-wide helpers, and the one place that starts, stops and asks after DimService.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static void setUpToolbar(AppCompatActivity activity, int toolbarId) {
        // The toolbar view must already be in the activity's layout, so this belongs after
        // setContentView.
        activity.setSupportActionBar(activity.findViewById(toolbarId));
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Flags 0 asks for no extra package details; only whether the lookup succeeds matters, and
        // an unknown package raises NameNotFoundException.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static boolean isServiceRunning(Context context) {
        // Reads DimService's static running field; the context is not used.
        return DimService.running;
    }

    public static void startService(Context context) {
        // Uses an empty Bundle, so no extras such as only_dim are set.
        startService(context, new Bundle());
    }

    /**
     * The extras ride the start intent; "only_dim" makes a running DimService re-apply its values.
     */
    public static void startService(Context context, Bundle extras) {
        // When the service already runs, Android delivers this intent to it again rather than
        // creating a second instance.
        context.startService(new Intent(context, DimService.class).putExtras(extras));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, DimService.class));
    }

    /**
     * After a scheduled start or stop: sets the schedule's alarms again, now for the next day.
     */
    public static void onServiceStateChanged(Context context) {
        ServiceUtils.updateSchedule(context);
    }
}
