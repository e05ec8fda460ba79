/*
 * Redraws every widget whose id arrives in the starting intent's EXTRA_APPWIDGET_IDS extra, which
 * WidgetProvider fills with all of its ids. Each widget gets a fresh app_widget_small view, styled
 * on or off according to AppUtils.isServiceRunning. A tap on its background is bound to
 * HandleWidgetPressService. The service then stops itself, so it runs once per start.
 */
package com.miderel.nightowl.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.miderel.nightowl.R;
import com.miderel.nightowl.util.AppUtils;

/**
 * Update the widget in background and refresh all widgets.
 */
public class UpdateWidgetService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
        // The intent must carry this extra, because the loop below reads it without a null check.
        int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

        // Update each widget
        for (int widgetId : widgetIds) {
            // Build the widget update
            RemoteViews updateViews = new RemoteViews(
                    getApplicationContext().getPackageName(), R.layout.app_widget_small
            );

            // Update views
            if (AppUtils.isServiceRunning(UpdateWidgetService.this)) {
                // setInt calls the named view method with the value, so the background swaps to
                // the drawable for the awake state.
                updateViews.setInt(R.id.bg, "setBackgroundResource", R.drawable.widget_background_on);
                updateViews.setInt(R.id.serviceStatus, "setTextColor", ContextCompat.getColor(UpdateWidgetService.this, R.color.widget_text_on));
                updateViews.setImageViewResource(R.id.owlImage, R.drawable.awake);
                updateViews.setTextViewText(R.id.serviceStatus, getString(R.string.widget_service_awake));
            } else {
                // These four calls must mirror the four above, since every update replaces the
                // whole view.
                updateViews.setInt(R.id.bg, "setBackgroundResource", R.drawable.widget_background_off);
                updateViews.setInt(R.id.serviceStatus, "setTextColor", ContextCompat.getColor(UpdateWidgetService.this, R.color.widget_text_off));
                updateViews.setImageViewResource(R.id.owlImage, R.drawable.asleep);
                updateViews.setTextViewText(R.id.serviceStatus, getString(R.string.widget_service_asleep));
            }

            // Intent to launch the service that handles the press
            Intent touchIntent = new Intent(getApplicationContext(), HandleWidgetPressService.class);
            // Every widget uses request code 0 and the same intent, so all of them share one
            // PendingIntent.
            updateViews.setOnClickPendingIntent(R.id.bg, PendingIntent.getService(getApplicationContext(), 0, touchIntent, 0));

            // Update the widget
            manager.updateAppWidget(widgetId, updateViews);
        }

        // We don't need this service anymore
        stopSelf();

        // Not restarted after being killed; a later widget update starts it again with fresh ids.
        return START_NOT_STICKY;
    }
}
