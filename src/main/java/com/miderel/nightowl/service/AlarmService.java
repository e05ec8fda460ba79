/*
 * Keeps two one-shot wake-up alarms in step with the stored preferences and shows their times in
 * an ongoing foreground notification. onCreate fetches the alarm service, fills the custom
 * notification layout with the current start and stop texts and puts the service in the
 * foreground. Each onStartCommand then sets or cancels both alarms and refreshes the notification,
 * so a new start command is what picks up changed times. The start and stop alarms fire broadcasts
 * to their own receivers. The PendingIntent fields are shared between scheduling, the cancel
 * helpers and onDestroy.
 */
package com.miderel.nightowl.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.miderel.nightowl.MainActivity;
import com.miderel.nightowl.R;
import com.miderel.nightowl.data.Preferences;
import com.miderel.nightowl.util.Utils;
import com.miderel.nightowl.receiver.StartTimeReceiver;
import com.miderel.nightowl.receiver.StopTimeReceiver;

/**
 * Background service which sets start and stop times, and shows start and stop time in notification
 */
public class AlarmService extends Service {

    /**
     * Custom notification layout, created once in onCreate and rewritten by updateNotification;
     * the same object is passed to every rebuilt notification.
     */
    private RemoteViews notificationViews;
    /**
     * Both hold the same system alarm service; one is used only for the start alarm and the other
     * only for the stop alarm.
     */
    private AlarmManager startManager, stopManager;
    /**
     * Last scheduled broadcasts; each is null until its schedule method first runs with that time
     * enabled, which is why every cancel is wrapped in a try.
     */
    private PendingIntent startIntent, stopIntent;
    /**
     * Shared by startForeground and notify, so each update replaces the foreground notification in
     * place instead of adding a second one.
     */
    int notificationId = 388395;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        stopManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        notificationViews = new RemoteViews("com.miderel.nightowl", R.layout.alarm_notification);

        // The texts are set before the first notification is built, so it shows the current times
        // at once.
        notificationViews.setTextViewText(R.id.notif_start, getStartTimeText());
        notificationViews.setTextViewText(R.id.notif_stop, getStopTimeText());

        startForegroundNotification(notificationViews);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, including a sticky restart with a null intent, which is
        // never read here.
        scheduleStartAlarm();
        scheduleStopAlarm();
        updateNotification();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Each cancel has its own try, so a failure on one, such as a null PendingIntent for an
        // alarm that was never set, still lets the other run; super.onDestroy runs in any case.
        try {
            try {
                stopManager.cancel(stopIntent);
            } catch (Exception ignore) {
            }
            try {
                startManager.cancel(startIntent);
            } catch (Exception ignore) {
            }
        } finally {
            super.onDestroy();
        }
    }

    private void scheduleStartAlarm() {

        Preferences prefs = Preferences.getInstance(this);

        if (prefs.isStartTimeEnabled()) {
            // The earlier start alarm is cleared before a new one is set.
            cancelStartAlarm();
            Intent intent = new Intent(getApplicationContext(), StartTimeReceiver.class);
            if (Utils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            }
            // Request code 1811 keeps this broadcast apart from the stop one (1812); flag 0 lets
            // an existing matching PendingIntent be returned instead of a new one.
            startIntent = PendingIntent.getBroadcast(getApplicationContext(), 1811, intent, 0);
            String startTime = prefs.getStartTime();
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when it fires; set()
            // fires once.
            startManager.set(AlarmManager.RTC_WAKEUP, Utils.timeToCalendar(startTime).getTimeInMillis(), startIntent);
        } else {

            // With the start time turned off, any pending start alarm is removed and none is set.
            cancelStartAlarm();
        }
    }

    private void scheduleStopAlarm() {

        Preferences prefs = Preferences.getInstance(this);

        if (prefs.isStopTimeEnabled()) {
            cancelStopAlarm();
            Intent intent = new Intent(this, StopTimeReceiver.class);
            if (Utils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
            }

            stopIntent = PendingIntent.getBroadcast(this, 1812, intent, 0);
            String stopTime = prefs.getStopTime();

            stopManager.set(AlarmManager.RTC_WAKEUP, Utils.timeToCalendar(stopTime).getTimeInMillis(), stopIntent);
        } else {
            cancelStopAlarm();
        }
    }

    private void startForegroundNotification(RemoteViews remoteViews) {

        Preferences prefs = Preferences.getInstance(this);
        Notification notification = buildNotification(remoteViews);

        // When the notification is hidden on platforms before JELLY_BEAN_MR2, id 0 is passed
        // instead of notificationId; updateNotification checks the same condition and then posts
        // nothing.
        if (prefs.isNotificationHidden() && Utils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(0, notification);
        } else {
            startForeground(notificationId, notification);
        }
    }

    private void cancelStartAlarm() {
        try {
            startManager.cancel(startIntent);
        } catch (Exception ignore) {
        }
    }


    private void cancelStopAlarm() {
        try {
            stopManager.cancel(stopIntent);
        } catch (Exception ignore) {
        }
    }

    private void updateNotification() {

        Preferences prefs = Preferences.getInstance(this);

        // Exact negation of the hidden case in startForegroundNotification, so a notification is
        // re-posted only when one is shown under notificationId.
        if (!prefs.isNotificationHidden() || Utils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            String startTimeText = getStartTimeText();
            String stopTimeText = getStopTimeText();

            notificationViews.setTextViewText(R.id.notif_start, startTimeText);
            notificationViews.setTextViewText(R.id.notif_stop, stopTimeText);

            Notification notification = buildNotification(notificationViews);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        }
    }

    private Notification buildNotification(RemoteViews remoteViews) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.notif_time_service);
        // A when value of 0 keeps the notification from being tied to the current time.
        builder.setWhen(0L);
        builder.setOngoing(true);
        builder.setContentTitle(getString(R.string.app_name));
        String contentText = getStartTimeText() + " - " + getStopTimeText();
        builder.setContentText(contentText);
        builder.setContent(remoteViews);

        Notification notification = builder.build();

        // Added after build so a clear-all from the shade leaves the notification in place.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        return notification;
    }

    private String getStartTimeText() {
        String text = getString(R.string.notif_start_time);

        // Label followed by the stored start time when enabled; when disabled, the label followed
        // by "-".
        return Preferences.getInstance(this).isStartTimeEnabled() ? text + Preferences.getInstance(this).getStartTime() : text + "-";
    }

    private String getStopTimeText() {
        String text = getString(R.string.notif_stop_time);

        // Same rule as getStartTimeText, using the stop label and stop time.
        return Preferences.getInstance(this).isStopTimeEnabled() ? text + Preferences.getInstance(this).getStopTime() : text + "-";
    }
}
