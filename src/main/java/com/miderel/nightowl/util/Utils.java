/*
 * Gives the services a small set of helpers that mostly hand on to AppUtils and AutoStopService,
 * so the services don't call those classes directly.
 */
package com.miderel.nightowl.util;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;

import com.miderel.nightowl.receiver.BigWidgetProvider;
import com.miderel.nightowl.receiver.SmallWidgetProvider;
import com.miderel.nightowl.service.AutoStopService;

import java.util.Calendar;

/**
 * The services' helpers. The dimming calls hand on to AppUtils.
 */
public final class Utils {

    private Utils() {
    }

    public static int getSdkVersion() {
        return AppUtils.getSdkInt();
    }

    public static int dpToPx(int dp, Context context) {
        // Example: 3 dp at density 1.5 is 4.5, which Math.round turns into 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showToast(Context context, String text) {
        AppUtils.showMessage(context, text);
    }

    /**
     * Redraws every placed big and small widget; each provider looks up its own widgets.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        new BigWidgetProvider().onUpdate(context, manager, new int[0]);
        new SmallWidgetProvider().onUpdate(context, manager, new int[0]);
    }

    public static boolean isDimServiceRunning(Context context) {
        return AppUtils.isServiceRunning(context);
    }

    public static void startDim(Context context) {
        AppUtils.startService(context);
    }

    public static void stopDim(Context context) {
        AppUtils.stopService(context);
    }

    /**
     * Has the running DimService re-apply the stored values, its notification's percentage too.
     */
    public static void applyDim(Context context) {
        Bundle extras = new Bundle();
        // context.startService creates DimService when it is not running, so this call also starts
        // the service when dimming is off.
        extras.putBoolean("only_dim", true);
        AppUtils.startService(context, extras);
    }

    /**
     * The next moment, from now, of an "h:mm AM/PM" time.
     */
    public static Calendar timeToCalendar(String time) {
        // Both the parsing and the choice of the next moment happen in
        // AutoStopService.nextStopCalendar.
        return AutoStopService.nextStopCalendar(time);
    }
}
