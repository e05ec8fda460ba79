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

        // Ignores appWidgetIds and queries every placed instance, so all of them are updated
        // together.
        int[] widgetIds = appWidgetManager.getAppWidgetIds
                (new ComponentName(context, BigWidgetProvider.class));

        if (widgetIds.length > 0) {
            RemoteViews views =
                    new RemoteViews(context.getApplicationContext().getPackageName(),
                            R.layout.app_widget_big);

            // The owl image reflects whether the service is running at update time.
            if (AppUtils.isServiceRunning(context)) {
                views.setImageViewResource(R.id.big_widget_owl, R.drawable.awake);

            } else {
                views.setImageViewResource(R.id.big_widget_owl, R.drawable.asleep);
            }

            Intent serviceIntent = new Intent(
                    context, HandleBigWidgetService.class);
            serviceIntent.putExtra("widget_key", "plus");

            PendingIntent pendingIntent =
                    PendingIntent.getService(context, 110, serviceIntent, 0);

            views.setOnClickPendingIntent(R.id.big_widget_plus, pendingIntent);

            Intent serviceIntent2 = new Intent(
                    context, HandleBigWidgetService.class);
            serviceIntent2.putExtra("widget_key", "minus");

            PendingIntent pendingIntent2 =
                    PendingIntent.getService(context, 120, serviceIntent2, 0);

            views.setOnClickPendingIntent(R.id.big_widget_minus, pendingIntent2);

            Intent serviceIntent3 = new Intent(
                    context, HandleBigWidgetService.class);
            serviceIntent3.putExtra("widget_key", "service_switch");

            PendingIntent pendingIntent3 =
                    PendingIntent.getService(context, 130, serviceIntent3, 0);

            views.setOnClickPendingIntent(R.id.big_widget_owl, pendingIntent3);

            // The same RemoteViews is applied to every instance.
            for (int widgetId : widgetIds) {
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }
}
