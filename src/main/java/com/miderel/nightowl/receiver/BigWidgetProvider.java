/*
 * Redraws every placed big widget. The owl image shows awake or asleep depending on
 * AppUtils.isServiceRunning. The plus, minus and owl views each start HandleBigWidgetService with
 * a "widget_key" extra of "plus", "minus" or "service_switch". One RemoteViews is built and
 * applied to all widget ids of this provider.
 */
package com.miderel.nightowl.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.miderel.nightowl.R;
import com.miderel.nightowl.util.AppUtils;
import com.miderel.nightowl.service.HandleBigWidgetService;

public class BigWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(
            Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){

        // The appWidgetIds argument is ignored; every id of this provider is queried, so all
        // instances refresh together.
        int[] widgetIds = appWidgetManager.getAppWidgetIds
                (new ComponentName(context, BigWidgetProvider.class));

        // With no placed widgets, nothing is built or updated.
        if (widgetIds.length > 0) {
            RemoteViews views =
                    new RemoteViews(context.getApplicationContext().getPackageName(),
                            R.layout.app_widget_big);

            if (AppUtils.isServiceRunning(context)) {
                views.setImageViewResource(R.id.big_widget_owl, R.drawable.awake);

            } else {
                views.setImageViewResource(R.id.big_widget_owl, R.drawable.asleep);
            }

            Intent plusIntent = new Intent(
                    context, HandleBigWidgetService.class);
            plusIntent.putExtra("widget_key", "plus");

            // The three intents differ only in their extras, which Intent.filterEquals ignores.
            // The distinct request codes 110, 120 and 130 keep them as three separate
            // PendingIntents instead of one shared PendingIntent carrying the first set of extras.
            PendingIntent plusPendingIntent =
                    PendingIntent.getService(context, 110, plusIntent, 0);

            views.setOnClickPendingIntent(R.id.big_widget_plus, plusPendingIntent);

            Intent minusIntent = new Intent(
                    context, HandleBigWidgetService.class);
            minusIntent.putExtra("widget_key", "minus");

            PendingIntent minusPendingIntent =
                    PendingIntent.getService(context, 120, minusIntent, 0);

            views.setOnClickPendingIntent(R.id.big_widget_minus, minusPendingIntent);

            Intent switchIntent = new Intent(
                    context, HandleBigWidgetService.class);
            switchIntent.putExtra("widget_key", "service_switch");

            PendingIntent switchPendingIntent =
                    PendingIntent.getService(context, 130, switchIntent, 0);

            views.setOnClickPendingIntent(R.id.big_widget_owl, switchPendingIntent);

            // The same RemoteViews object is applied to each widget id, so all instances look and
            // behave identically.
            for (int widgetId : widgetIds) {
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }
}
