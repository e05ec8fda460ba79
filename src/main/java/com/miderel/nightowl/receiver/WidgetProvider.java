package com.miderel.nightowl.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.miderel.nightowl.service.UpdateWidgetService;

/**
 * The widget provider for home screen widget.
 * Start {@link UpdateWidgetService} when an update broadcast is received.
 */
public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // Get all ids
        ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
        // Ignores the ids passed in and looks up every widget of this provider, so any update
        // broadcast redraws all of them.
        int[] allWidgetIds = manager.getAppWidgetIds(thisWidget);

        // Build the intent to call the service
        Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);

        // Update the widgets via the service
        context.startService(intent);
    }
}
