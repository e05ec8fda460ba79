/*
 * Keeps an alarm armed that broadcasts to StopTimeReceiver at the next occurrence of the
 * configured stop time, and holds a foreground notification showing that time while it waits.
 * onCreate builds the alarm manager and the stop PendingIntent that onStartCommand schedules and
 * onDestroy cancels. Each start re-checks that the keep-awake service is running and the stop time
 * is enabled, and if either fails this service stops itself instead.
 */
package com.miderel.nightowl.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.miderel.nightowl.MainActivity;
import com.miderel.nightowl.R;
import com.miderel.nightowl.data.Preferences;
import com.miderel.nightowl.util.AppUtils;
import com.miderel.nightowl.receiver.StopTimeReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AutoStopService extends Service {

    private Preferences settings;
    private AlarmManager alarmManager;
    /**
     * Built once in onCreate and reused, so the alarm that onDestroy cancels matches the one
     * onStartCommand set.
     */
    private PendingIntent stopIntent;

    /**
     * Calculate the next stop calendar.
     *
     * @param time time of day
     * @return calendar
     */
    public static Calendar nextStopCalendar(String time) {
        Calendar timeCal = Calendar.getInstance();
        // Expects a 12-hour clock with an AM/PM marker in US form, for example "10:30 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        try {
            timeCal.setTime(sdf.parse(time));
        } catch (ParseException e) {
            // On a bad string the fallback is an instant slightly before the later "now", so the
            // check below moves it to roughly 24 hours ahead.
            timeCal = Calendar.getInstance();
        }

        // Date part
        Calendar now = Calendar.getInstance();
        // The parsed Date lies on 1 January 1970, so today's date is copied in and only the time
        // of day is kept.
        timeCal.set(Calendar.YEAR, now.get(Calendar.YEAR));
        timeCal.set(Calendar.MONTH, now.get(Calendar.MONTH));
        timeCal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));

        // Calendar time needs to be in future
        if (timeCal.compareTo(now) <= 0) timeCal.add(Calendar.DAY_OF_MONTH, 1);
        // For example, at 23:00 the value "10:30 PM" gives today 22:30, which is not after now, so
        // tomorrow 22:30 is returned.
        return timeCal;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = Preferences.getInstance(this);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, StopTimeReceiver.class);
        stopIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    @Override
    public void onDestroy() {
        try {
            // The finally block makes super.onDestroy run even if cancelling throws.
            alarmManager.cancel(stopIntent);
        } catch (Exception ignore) {
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both must hold on every start, including a redelivered intent.
        if (AppUtils.isServiceRunning(this) && settings.isStopTimeEnabled()) {
            String time = settings.getStopTime();
            // Setting an alarm for the same PendingIntent replaces any earlier one, so repeated
            // starts keep a single stop alarm.
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextStopCalendar(time).getTimeInMillis(), stopIntent);

            // Notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            Intent notifIntent = new Intent(this, MainActivity.class);
            notifIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi = PendingIntent.getActivity(this, 0, notifIntent, 0);
            builder.setContentIntent(pi)
                    .setSmallIcon(R.drawable.notif_time_service)
                    .setWhen(0L)
                    .setOngoing(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.notif_stop_time_desc) + time);
            Notification notif = builder.build();
            notif.flags |= Notification.FLAG_NO_CLEAR;
            notif.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(1443139, notif);
        } else {
            // START_NOT_STICKY keeps the system from recreating a service that has nothing to
            // schedule.
            stopSelf();
            return START_NOT_STICKY;
        }
        // If the process is killed, the last intent is delivered again, which re-runs this method
        // and re-arms the alarm.
        return START_REDELIVER_INTENT;
    }
}
