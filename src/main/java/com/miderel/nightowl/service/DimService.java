/*
 * Dims the screen by attaching a translucent system overlay window whose background color comes
 * from DimSettings, while running in the foreground with a notification that shows the dim
 * percentage and carries switch, plus and minus buttons. onCreate builds the overlay and its
 * layout parameters, posts the notification, attaches the view and registers with the event bus
 * and, when shake-to-stop is on, the accelerometer. onStartCommand and DimmerEvent posts repaint
 * the overlay and can refresh the notification, while the notification buttons send intents to
 * HandleBigWidgetService. onDestroy undoes the registrations, posts "refresh_fragment", updates
 * widgets and detaches the overlay.
 */
package com.miderel.nightowl.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.miderel.nightowl.MainActivity;
import com.miderel.nightowl.R;
import com.miderel.nightowl.data.Preferences;
import com.miderel.nightowl.util.DimSettings;
import com.miderel.nightowl.util.Utils;

import org.greenrobot.eventbus.Subscribe;

import bus.BusProvider;
import event.DimmerEvent;
import util.AppSettings;

public class DimService extends Service implements SensorEventListener {

    /** True from onCreate to onDestroy; AppUtils.isServiceRunning reads it. */
    public static boolean running;

    private WindowManager windowManager;
    /**
     * Empty view whose background color is the dimming layer; it has no color set until
     * onStartCommand or a DimmerEvent sets one.
     */
    private LinearLayout overlayView;
    private WindowManager.LayoutParams layoutParams;
    private RemoteViews notificationViews;
    private Preferences prefs;
    /**
     * Read for the overlay color; the percentage text is read from a fresh DimSettings in onCreate
     * and updateNotification.
     */
    private DimSettings dimSettings;
    /**
     * Shared by startForeground and notify, so each update replaces the foreground notification in
     * place.
     */
    int notificationId = 2743236;
    /**
     * Distinct request codes for the three notification buttons; their intents differ only in
     * extras, which PendingIntent matching ignores, so equal codes would make the buttons share
     * one PendingIntent.
     */
    private static final int DIM_SWITCH = 3;
    private static final int DIM_PLUS = 1;
    private static final int DIM_MINUS = 2;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;

        prefs = Preferences.getInstance(this);
        dimSettings = new DimSettings(this);
        overlayView = new LinearLayout(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // The same value is used for width and height below.
        int layoutSize = computeOverlayHeight();

        // TYPE_SYSTEM_OVERLAY draws above other apps; NOT_FOCUSABLE and NOT_TOUCHABLE let input
        // pass through to the apps below, and the layout flags let the window reach over the
        // status bar area and past screen bounds, which the enlarged full-coverage size relies on.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                PixelFormat.TRANSLUCENT);
        layoutParams.screenBrightness = 0.005f;
        layoutParams.width = layoutSize;
        layoutParams.height = layoutSize;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // This later value overrides the 0.005f above: with minimum brightness on, the backlight
        // is lowered to 1% while the overlay is attached, else the system's brightness stays.
        // buttonBrightness 0 turns off the key lights.
        layoutParams.screenBrightness = AppSettings.isMinBrightnessEnabled(this)
                ? 0.01f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        layoutParams.buttonBrightness = 0;

        // The button PendingIntents are set up once here and kept in the reused views.
        notificationViews = createNotificationViews();

        String percentageText = new DimSettings(this).getPercentage() + "%";
        notificationViews.setTextViewText(R.id.notif_percentage, percentageText);
        Utils.updateWidgets(this);

        startForegroundNotification();
        // Attaching the view makes dimming visible; the matching removeView is in onDestroy.
        windowManager.addView(overlayView, layoutParams);

        // Lets onEvent receive DimmerEvent posts; undone in onDestroy.
        BusProvider.getInstance().register(this);
        // The listener is registered only when shake-to-stop is enabled, while onDestroy
        // unregisters it in every case.
        if (AppSettings.isShakeStopEnabled(this)) {
            SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * A change on the dimmer screen: the overlay and the notification follow at once.
     */
    @Subscribe
    public void onEvent(DimmerEvent dimmerEvent) {
        // The color is re-read from DimSettings instead of being taken from the event.
        overlayView.setBackgroundColor(dimSettings.getColor());
        updateNotification();
    }

    /**
     * Shake to stop: an acceleration past 2.5 g stops dimming.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // GRAVITY_EARTH is 9.80665 m/s², so the limit is about 24.52; a reading of (20, 15, 5) has
        // magnitude sqrt(650) ≈ 25.5 and stops the service, (20, 10, 10) gives sqrt(600) ≈ 24.49
        // and does not, and a device at rest reads about 9.8.
        if (Math.sqrt(x * x + y * y + z * z) > 2.5 * SensorManager.GRAVITY_EARTH) {
            // stopSelf leads to onDestroy, which detaches the overlay.
            stopSelf();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start command, including a sticky restart with a null intent, so the
        // overlay takes the current color even without extras.
        overlayView.setBackgroundColor(dimSettings.getColor());

        if (intent != null) {
            // Only intents carrying the "only_dim" extra also refresh the notification; the
            // extra's value is never read.
            if (intent.hasExtra("only_dim")) {
                updateNotification();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared before any cleanup, so the running check reads false while the widgets below
        // update.
        running = false;
        BusProvider.getInstance().unregister(this);
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        // Each step has its own try, so a failure in posting or in the widget update still lets
        // the overlay be removed; super.onDestroy runs in any case.
        try {
            try {
                BusProvider.getInstance().post("refresh_fragment");
            } catch (Exception ignore) {
            }
            try {
                Utils.updateWidgets(this);
            } catch (Exception ignore) {
            }
            try {
                if (overlayView != null) {
                    windowManager.removeView(overlayView);
                }
            } catch (Exception ignore) {
            }
        } finally {
            super.onDestroy();
        }
    }

    private RemoteViews createNotificationViews() {
        RemoteViews remoteViews = new RemoteViews("com.miderel.nightowl", R.layout.service_notification);

        Intent intent = new Intent(getApplicationContext(), HandleBigWidgetService.class);
        intent.putExtra("widget_key", "service_switch");
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so
        // the button carries the extra set here.
        PendingIntent switchPendingIntent = PendingIntent.getService(getApplicationContext(), DIM_SWITCH, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notif_dim_switch, switchPendingIntent);

        Intent plusIntent = new Intent(getApplicationContext(), HandleBigWidgetService.class);
        plusIntent.putExtra("widget_key", "plus");
        PendingIntent plusPendingIntent = PendingIntent.getService(getApplicationContext(), DIM_PLUS, plusIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notif_plus, plusPendingIntent);

        Intent minusIntent = new Intent(getApplicationContext(), HandleBigWidgetService.class);
        minusIntent.putExtra("widget_key", "minus");
        PendingIntent minusPendingIntent = PendingIntent.getService(getApplicationContext(), DIM_MINUS, minusIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notif_minus, minusPendingIntent);

        return remoteViews;
    }

    private void updateNotification() {
        // Exact negation of the hidden case in startForegroundNotification, so notify only runs
        // when a notification is shown under notificationId.
        if (!prefs.isNotificationHidden() || Utils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            String percentageText = new DimSettings(this).getPercentage() + "%";
            notificationViews.setTextViewText(R.id.notif_percentage, percentageText);

            Notification notification = buildNotification(notificationViews);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification);
        }
    }

    private void startForegroundNotification() {
        Notification notification = buildNotification(notificationViews);
        // With the notification hidden before JELLY_BEAN_MR2, id 0 is passed instead of
        // notificationId; updateNotification skips its notify in exactly that case.
        if (prefs.isNotificationHidden() && Utils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(0, notification);
        } else {
            startForeground(notificationId, notification);
        }
    }

    private Notification buildNotification(RemoteViews remoteViews) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.notif_dim_service_smal);
        builder.setWhen(0L);
        builder.setOngoing(true);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.notif_desc_old_api));
        builder.setContent(remoteViews);

        Notification notification = builder.build();

        // Set after build so clear-all leaves the notification in place; PRIORITY_MAX below is
        // only set on JELLY_BEAN and later.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        if (Utils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = Notification.PRIORITY_MAX;
        }

        return notification;
    }

    // MATCH_PARENT by default; otherwise the longer screen side plus 150dp
    private int computeOverlayHeight() {

        if (!prefs.isFullCoverage()) {
            return WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int heightPixels = metrics.heightPixels;
            // The longer side is picked so the value holds in either orientation: 1080×1920 and
            // 1920×1080 both give 1920, to which 150dp converted to pixels is added.
            heightPixels = metrics.heightPixels < metrics.widthPixels ? metrics.widthPixels : heightPixels;

            return heightPixels + Utils.dpToPx(150, this);
        }
    }
}
