/*
 * Robolectric tests that drive DimService, MainActivity, the two home-screen widgets and their
 * press-handling services from end to end. A press on a notification or widget only queues a start
 * intent in ShadowApplication, so each test pops it with nextStarted and delivers it by hand with
 * deliver or startDim. Results are read back from the overlay view in the shadow window manager,
 * from the foreground notification and from the activity. The static DimService.running flag and
 * the dimService controller carry state between calls within a test, and setUp and stopDimming
 * reset it between tests.
 */
package com.miderel.nightowl.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import com.miderel.nightowl.MainActivity;
import com.miderel.nightowl.R;
import com.miderel.nightowl.receiver.BigWidgetProvider;
import com.miderel.nightowl.receiver.SmallWidgetProvider;
import com.miderel.nightowl.util.DimSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import util.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DimmingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records the services the app starts and stops but does not run them, which is why
     * every press is followed by an explicit delivery.
     */
    private final ShadowApplication host = shadowOf(app);
    /**
     * Kept across startDim calls so that a second start reaches the same running instance, as the
     * system would deliver it.
     */
    private ServiceController<DimService> dimService;

    @Before
    public void setUp() {
        // Makes Settings.canDrawOverlays report true, so the service can add its overlay window
        // under the test runner.
        ShadowSettings.setCanDrawOverlays(true);
        // The flag is static and outlives a test, so a stale true would make startDim reuse a
        // controller whose service was already destroyed.
        DimService.running = false;
    }

    @After
    public void stopDimming() {
        // Only a running service is destroyed: tests that never start one leave dimService null,
        // and the notification test has already destroyed its own.
        if (DimService.running) {
            dimService.destroy();
        }
    }

    /** Runs DimService as the system does for a start intent. */
    private DimService startDim(Intent intent) {
        // A new service is built when there is none or the last one was destroyed; otherwise the
        // intent goes to the live instance via onStartCommand, with no second onCreate.
        dimService = dimService == null || !DimService.running
                ? Robolectric.buildService(DimService.class, intent).create()
                : dimService.withIntent(intent);
        // The start id is always 1, which the service does not appear to depend on.
        return dimService.startCommand(0, 1).get();
    }

    /** Delivers the next start intent that the app sent for this service class. */
    private Intent nextStarted(Class<?> service) {
        // Intents are popped in the order they were started; when none is queued this gives null,
        // and the next line then fails with a NullPointerException rather than an assertion.
        Intent intent = host.getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Each delivery creates a fresh handler instance that is never destroyed, running onCreate
     * then onStartCommand once.
     */
    private <T extends android.app.Service> void deliver(Class<T> service, Intent intent) {
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private List<View> windowViews() {
        // The shadow lists every view added through addView and drops it on removeView, which lets
        // stopDimming-style checks see the overlay vanish.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private View overlay() {
        for (View view : windowViews()) {
            // The overlay is told apart from other windows by its TYPE_SYSTEM_OVERLAY type; the
            // cast assumes every listed view carries WindowManager.LayoutParams.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY) {
                return view;
            }
        }
        throw new AssertionError("no overlay");
    }

    private int overlayColor() {
        // Assumes the overlay background is a plain ColorDrawable, so the colour the service
        // computes can be compared directly.
        return ((ColorDrawable) overlay().getBackground()).getColor();
    }

    private String notificationPercentage() {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2743236);
        // RemoteViews are inflated into a throwaway parent so their text can be read like an
        // ordinary view tree.
        View views = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) views.findViewById(R.id.notif_percentage)).getText().toString();
    }

    @Test
    public void dimmerScreenKeepsItsValuesAndARunningOverlayFollowsThem() {
        DimService service = startDim(new Intent());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AppCompatSeekBar dim = activity.findViewById(R.id.dimmerSeekBar);
        dim.setProgress(70);
        assertEquals("70%", ((TextView) activity.findViewById(R.id.dimmerPercentage)).getText().toString());
        // Alpha is twice the percentage here: 70% gives 140, just as 100% gives 200 in the colour
        // test below.
        assertEquals(Color.argb(140, 0, 0, 0), overlayColor());
        assertEquals("70%", notificationPercentage());

        AppCompatRadioButton advanced = activity.findViewById(R.id.advancedFilterRadio);
        // The advanced filter stays disabled until the colour filter switch is turned on.
        assertFalse(advanced.isEnabled());
        ((SwitchCompat) activity.findViewById(R.id.colorFilterSwitch)).setChecked(true);
        assertTrue(advanced.isEnabled());
        // With the default filter on, only the RGB part changes to 255, 140, 0; the alpha stays at
        // 140.
        assertEquals(Color.argb(140, 255, 140, 0), overlayColor());

        advanced.setChecked(true);
        TextView badge = activity.findViewById(R.id.advancedFilterStatus);
        assertEquals("ON", badge.getText().toString());
        ((AppCompatSeekBar) activity.findViewById(R.id.redSeekBar)).setProgress(10);
        ((AppCompatSeekBar) activity.findViewById(R.id.greenSeekBar)).setProgress(20);
        ((AppCompatSeekBar) activity.findViewById(R.id.blueSeekBar)).setProgress(30);
        // In advanced mode the three sliders feed the RGB channels directly, while the dim level
        // still sets the alpha.
        assertEquals(Color.argb(140, 10, 20, 30), overlayColor());

        // A second activity must read back everything set above from stored settings, not from the
        // first activity's views.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(70, ((AppCompatSeekBar) again.findViewById(R.id.dimmerSeekBar)).getProgress());
        assertTrue(((SwitchCompat) again.findViewById(R.id.colorFilterSwitch)).isChecked());
        assertTrue(((AppCompatRadioButton) again.findViewById(R.id.advancedFilterRadio)).isChecked());
        assertEquals(20, ((AppCompatSeekBar) again.findViewById(R.id.greenSeekBar)).getProgress());
    }

    @Test
    public void notificationButtonsStepThePercentageAndStopDimming() {
        new DimSettings(app).setPercentage(40);
        DimService service = startDim(new Intent());
        assertTrue(DimService.running);
        // 40% gives alpha 80 under the same doubling rule.
        assertEquals(Color.argb(80, 0, 0, 0), overlayColor());
        assertEquals("40%", notificationPercentage());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Inflating with the activity lets the button clicks fire their pending intents, which the
        // shadow then records as service starts.
        View buttons = shadowOf(service).getLastForegroundNotification().contentView.apply(activity, new FrameLayout(activity));
        buttons.findViewById(R.id.notif_plus).performClick();
        Intent press = nextStarted(HandleBigWidgetService.class);
        assertEquals("plus", press.getStringExtra("widget_key"));
        deliver(HandleBigWidgetService.class, press);
        // The handler changes the stored percentage and restarts DimService; delivering that
        // intent to the running instance is what refreshes the overlay and notification, and 50%
        // gives alpha 100.
        startDim(nextStarted(DimService.class));
        assertEquals("50%", notificationPercentage());
        assertEquals(Color.argb(100, 0, 0, 0), overlayColor());
        // The open activity updates its label without being recreated.
        assertEquals("50%", ((TextView) activity.findViewById(R.id.dimmerPercentage)).getText().toString());

        buttons.findViewById(R.id.notif_dim_switch).performClick();
        deliver(HandleBigWidgetService.class, nextStarted(HandleBigWidgetService.class));
        // The stop is only recorded by the shadow, so the test destroys the controller itself to
        // see the overlay removed.
        assertEquals(DimService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
        // The overlay is captured before destroy because overlay() throws once the window is gone.
        View overlay = overlay();
        dimService.destroy();
        assertFalse(DimService.running);
        assertFalse(windowViews().contains(overlay));
    }

    @Test
    public void bigWidgetShowsTheStateAndItsButtonsWork() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(BigWidgetProvider.class, R.layout.app_widget_big);
        View widget = shadowOf(manager).getViewFor(id);
        ImageView owl = widget.findViewById(R.id.big_widget_owl);
        assertEquals(R.drawable.asleep, shadowOf(owl.getDrawable()).getCreatedFromResId());

        widget.findViewById(R.id.big_widget_plus).performClick();
        deliver(HandleBigWidgetService.class, nextStarted(HandleBigWidgetService.class));
        // While dimming is off, plus changes nothing and only shows a toast asking the user to
        // start first.
        assertEquals(app.getString(R.string.start_first), ShadowToast.getTextOfLatestToast());

        owl.performClick();
        deliver(HandleBigWidgetService.class, nextStarted(HandleBigWidgetService.class));
        startDim(nextStarted(DimService.class));
        // The widget view is fetched again because an update replaces the views returned earlier.
        owl = shadowOf(manager).getViewFor(id).findViewById(R.id.big_widget_owl);
        assertEquals(R.drawable.awake, shadowOf(owl.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void smallWidgetShowsTheStateAndAPressToggles() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(SmallWidgetProvider.class, R.layout.app_widget_small);
        TextView status = shadowOf(manager).getViewFor(id).findViewById(R.id.serviceStatus);
        assertEquals("Off", status.getText().toString());
        assertEquals(app.getColor(R.color.widget_text_off), status.getCurrentTextColor());

        shadowOf(manager).getViewFor(id).findViewById(R.id.bg).performClick();
        deliver(HandleWidgetPressService.class, nextStarted(HandleWidgetPressService.class));
        startDim(nextStarted(DimService.class));
        View widget = shadowOf(manager).getViewFor(id);
        status = widget.findViewById(R.id.serviceStatus);
        // After a press and the restart, the label, its colour and the owl image all switch to the
        // running state.
        assertEquals("Dimming", status.getText().toString());
        assertEquals(app.getColor(R.color.widget_text_on), status.getCurrentTextColor());
        ImageView owl = widget.findViewById(R.id.owlImage);
        assertEquals(R.drawable.awake, shadowOf(owl.getDrawable()).getCreatedFromResId());

        widget.findViewById(R.id.bg).performClick();
        deliver(HandleWidgetPressService.class, nextStarted(HandleWidgetPressService.class));
        // A second press while running asks for DimService to stop instead of starting it.
        assertEquals(DimService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void percentageStepsByTenWithinZeroAndHundred() {
        // Dimming must be running, because plus and minus only show a toast while it is off.
        startDim(new Intent());
        DimSettings settings = new DimSettings(app);
        settings.setPercentage(95);
        // 95 + 10 is clamped to 100, and below 5 − 10 is clamped to 0, so steps never leave the
        // 0–100 range.
        deliver(HandleBigWidgetService.class, new Intent().putExtra("widget_key", "plus"));
        assertEquals(100, settings.getPercentage());
        settings.setPercentage(5);
        deliver(HandleBigWidgetService.class, new Intent().putExtra("widget_key", "minus"));
        assertEquals(0, settings.getPercentage());
    }

    @Test
    public void overlayColourFollowsTheFilterAndGreaterOpacity() {
        DimSettings settings = new DimSettings(app);
        settings.setPercentage(100);
        assertEquals(Color.argb(200, 0, 0, 0), settings.getColor());
        AppSettings.setGreaterOpacityEnabled(app, true);
        // Greater opacity raises the alpha at 100% from 200 to 250.
        assertEquals(Color.argb(250, 0, 0, 0), settings.getColor());

        AppSettings.setColorFilterEnabled(app, true);
        assertEquals(Color.argb(250, 255, 140, 0), settings.getColor());
        // With the blue filter off, the colour takes the stored red, green and blue values instead
        // of 255, 140, 0.
        AppSettings.setBlueFilter(app, false);
        settings.setRedValue(1);
        settings.setGreenValue(2);
        settings.setBlueValue(3);
        assertEquals(Color.argb(250, 1, 2, 3), settings.getColor());
    }

    @Test
    public void overlayHonoursCoverageBrightnessAndShake() {
        startDim(new Intent());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay().getLayoutParams();
        // -1 is MATCH_PARENT, and BRIGHTNESS_OVERRIDE_NONE leaves screen brightness alone.
        assertEquals(-1, params.height);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, params.screenBrightness, 0);
        // The first service is destroyed so that the next start builds a new one that reads the
        // changed settings.
        dimService.destroy();

        AppSettings.setCoverNavEnabled(app, true);
        AppSettings.setMinBrightnessEnabled(app, true);
        AppSettings.setShakeStopEnabled(app, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered so the shake-stop option has a sensor to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        DimService service = startDim(new Intent());
        params = (WindowManager.LayoutParams) overlay().getLayoutParams();
        int longer = Math.max(app.getResources().getDisplayMetrics().widthPixels,
                app.getResources().getDisplayMetrics().heightPixels);
        // Covering the navigation bar makes the overlay the longer screen side plus 150 dp; on a
        // 1080×1920 screen at density 2.0 that is 1920 + 300 = 2220.
        assertEquals(longer + Math.round(150 * app.getResources().getDisplayMetrics().density), params.height);
        assertEquals(0.01f, params.screenBrightness, 0);

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{2, 0, 9.8f}).build());
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 0, 9.8f}).build());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
