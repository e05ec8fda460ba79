/*
 * Redraws every placed small widget to match whether the service is running. It swaps the
 * background, text colour, owl image and status text between on and off variants. A tap on the
 * background starts HandleWidgetPressService. One RemoteViews is built and applied to all widget
 * ids of this provider.
 */
package com.miderel.nightowl.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.miderel.nightowl.R;
import com.miderel.nightowl.util.AppUtils;
import com.miderel.nightowl.service.HandleWidgetPressService;

public class SmallWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(
            Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds){

        // Queries all ids of this provider instead of using appWidgetIds, so every instance is
        // refreshed.
        int[] widgetIds = appWidgetManager.getAppWidgetIds
                (new ComponentName(context, SmallWidgetProvider.class));

        // With no placed widgets, nothing is built or updated.
        if (widgetIds.length > 0) {
            RemoteViews views =
                    new RemoteViews(context.getApplicationContext().getPackageName(),
                            R.layout.app_widget_small);

            if (AppUtils.isServiceRunning(context)) {
                // setInt invokes the named setter on the remote view when the widget is drawn, so
                // the method name must match a remotable View method exactly.
                views.setInt(
                        R.id.bg, "setBackgroundResource",
                        R.drawable.widget_background_on);

                views.setInt(
                        R.id.serviceStatus, "setTextColor",
                        ContextCompat.getColor(context,
                                R.color.widget_text_on));

                views.setImageViewResource(R.id.owlImage, R.drawable.awake);

                views.setTextViewText(R.id.serviceStatus,
                        context.getString(R.string.widget_service_awake));

            } else {
                views.setInt(
                        R.id.bg, "setBackgroundResource",
                        R.drawable.widget_background_off);

                views.setInt(
                        R.id.serviceStatus, "setTextColor",
                        ContextCompat.getColor(context,
                                R.color.widget_text_off));

                views.setImageViewResource(R.id.owlImage, R.drawable.asleep);

                views.setTextViewText(R.id.serviceStatus,
                        context.getString(R.string.widget_service_asleep));
            }

            // The intent has no extras, unlike the big widget's intents; the service is started
            // with the plain intent.
            Intent serviceIntent = new Intent(context, HandleWidgetPressService.class);

            PendingIntent pendingIntent =
                    PendingIntent.getService(context, 0, serviceIntent, 0);

            // The whole background view is the tap target, so a press anywhere on the widget
            // starts the service.
            views.setOnClickPendingIntent(R.id.bg, pendingIntent);

            // The same RemoteViews object is applied to each widget id.
            for (int widgetId : widgetIds) {
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }
}
