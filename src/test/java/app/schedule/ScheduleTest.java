/*
 * Robolectric tests that drive the schedule section of one MainActivity opened on drawer row 2.
 * Switches, time pickers and dialogs are worked as a user would. The results are then read back
 * from AppSettings and Preferences, from the service starts and stops recorded on the
 * ShadowApplication, from the scheduled alarms and from the posted notification. Every UI helper
 * idles the main looper afterwards, so posted work has run before anything is asserted. Services
 * started by the UI are only recorded, not run, so tests that need the alarms build AlarmService
 * themselves from the recorded intent.
 */
package app.schedule;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.miderel.nightowl.MainActivity;
import com.miderel.nightowl.R;
import com.miderel.nightowl.data.Preferences;
import com.miderel.nightowl.receiver.StopTimeReceiver;
import com.miderel.nightowl.service.AlarmService;
import com.miderel.nightowl.service.DimService;
import com.miderel.nightowl.ui.PremiumDialogActivity;
import com.miderel.nightowl.util.Utils;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import util.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records every service start and stop the app requests, in order, as queues that the tests
     * drain.
     */
    private final ShadowApplication host = shadowOf(app);
    private MainActivity activity;

    @Before
    public void openSettingsSection() {
        // Overlay permission is granted up front, so MainActivity opens without its permission
        // dialog in the way; dimming starts each test marked as not running.
        ShadowSettings.setCanDrawOverlays(true);
        DimService.running = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView rows = activity.findViewById(R.id.navigation_drawer);
        // Position 2 opens the section that holds both the schedule and the settings fragments.
        rows.performItemClick(null, 2, 2);
        idle();
    }

    private static void idle() {
        // Robolectric queues main-looper work instead of running it; idling runs everything that
        // is due, such as listener callbacks and fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * setChecked fires the change listener only when the state actually changes, so checking an
     * already checked switch does nothing.
     */
    private void check(int id, boolean checked) {
        ((android.widget.CompoundButton) activity.findViewById(id)).setChecked(checked);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Drains the started-service queue until an AlarmService start turns up, dropping any other
     * starts on the way; returns null once the queue is empty.
     */
    private Intent nextAlarmServiceStart() {
        Intent intent;
        do {
            intent = host.getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(AlarmService.class.getName()));
        return intent;
    }

    /**
     * Clicks the row, then takes the last TimePickerDialog among the child fragments of the shown
     * screen, so a picker left attached by an earlier click is not returned; get throws if no
     * picker was added.
     */
    private TimePickerDialog openPicker(int row) {
        click(row);
        return (TimePickerDialog) activity.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TimePickerDialog).reduce((first, last) -> last).get();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String dialogTitle() {
        return ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void customScheduleSetsTheAlarmsAndShowsTheTimes() throws Exception {
        check(R.id.scheduleSwitch, true);
        check(R.id.automaticStartSwitch, true);
        TimePickerDialog picker = openPicker(R.id.automaticStartRow);
        // With no start time stored, the picker opens at hour 22.
        assertEquals(22, picker.getSelectedTime().getHour());
        picker.getOnTimeSetListener().onTimeSet(picker, 21, 30, 0);
        // Hour 21 is shown on the 12-hour clock as 9 PM.
        assertEquals("9:30 PM", text(R.id.startTimeTextView));

        Intent start = nextAlarmServiceStart();
        // Running onStartCommand with the captured intent makes the service set its alarms, which
        // the shadow AlarmManager then holds.
        AlarmService alarms = Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1).get();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The trigger must equal the next occurrence of 9:30 PM as Utils computes it.
        assertEquals(Utils.timeToCalendar("9:30 PM").getTimeInMillis(), alarm.getTriggerAtMs());

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(388395);
        // Inflating the RemoteViews into a throwaway parent gives real TextViews to read; no stop
        // time is set, so the stop line shows a dash.
        View views = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Start: 9:30 PM", ((TextView) views.findViewById(R.id.notif_start)).getText().toString());
        assertEquals("Stop: -", ((TextView) views.findViewById(R.id.notif_stop)).getText().toString());

        // Cleared so that the two starts below come only from firing the alarm.
        host.clearStartedServices();
        // Firing the start alarm's PendingIntent must start dimming first and then start
        // AlarmService again, in that order.
        alarm.operation.send();
        idle();
        assertEquals(DimService.class.getName(), host.getNextStartedService().getComponent().getClassName());
        assertEquals(AlarmService.class.getName(), host.getNextStartedService().getComponent().getClassName());

        check(R.id.scheduleSwitch, false);
        // Turning the schedule off stops AlarmService and disables the start switch.
        assertEquals(AlarmService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.automaticStartSwitch)).isEnabled());
        alarms.onDestroy();
    }

    @Test
    public void stopTimeReceiverStopsRunningDimming() {
        ServiceController<DimService> dim = Robolectric.buildService(DimService.class).create();
        // An explicit broadcast reaches StopTimeReceiver directly; its handler runs when the
        // looper is idled.
        app.sendBroadcast(new Intent(app, StopTimeReceiver.class));
        idle();
        assertEquals(DimService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
        dim.destroy();
    }

    @Test
    public void pickerConvertsBetweenTwelveAndTwentyFourHours() {
        TimePickerDialog picker = openPicker(R.id.automaticStopRow);
        // The stop picker opens at hour 7 when no stop time is stored.
        assertEquals(7, picker.getSelectedTime().getHour());
        // Hour 0 with minute 5 is stored as 12:05 AM, and reopening converts it back to hour 0,
        // not 12.
        picker.getOnTimeSetListener().onTimeSet(picker, 0, 5, 0);
        assertEquals("12:05 AM", AppSettings.getStopTime(app));
        assertEquals(0, openPicker(R.id.automaticStopRow).getSelectedTime().getHour());

        // The first picker's listener is reused here. Hour 12 is noon and stays 12 PM, while 13
        // becomes 1 PM with the minute padded to two digits; stored 12 PM parses back to hour 12.
        picker.getOnTimeSetListener().onTimeSet(picker, 12, 30, 0);
        assertEquals("12:30 PM", AppSettings.getStopTime(app));
        picker.getOnTimeSetListener().onTimeSet(picker, 13, 7, 0);
        assertEquals("1:07 PM", AppSettings.getStopTime(app));
        AppSettings.setStopTime(app, "12:15 PM");
        assertEquals(12, openPicker(R.id.automaticStopRow).getSelectedTime().getHour());
    }

    @Test
    public void aPastTimeRollsToTheNextDay() {
        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
        long now = System.currentTimeMillis();
        // A minute ago has already passed today, so the time lands tomorrow. For example, at
        // 10:00:30 the text is 9:59 AM and the result is just under 24 hours ahead, which is
        // always above 23 hours.
        long past = Utils.timeToCalendar(format.format(new Date(now - 60_000))).getTimeInMillis();
        assertTrue(past - now > 23 * 3600_000L && past - now <= 24 * 3600_000L);
        // Two minutes ahead is still today, so the result lies in the future and at most two
        // minutes away.
        long soon = Utils.timeToCalendar(format.format(new Date(now + 120_000))).getTimeInMillis();
        assertTrue(soon > now && soon - now <= 120_000);
    }

    @Test
    public void sunScheduleNeedsALocationAndPremium() {
        // Choosing the sun option stores it at once, before the schedule is switched on.
        check(R.id.sunScheduleRadio, true);
        assertTrue(AppSettings.isSunSchedule(app));
        check(R.id.scheduleSwitch, true);
        // Without a location the switch is refused with a dialog, and the schedule stays off.
        assertEquals("No location", dialogTitle());
        assertFalse(AppSettings.isScheduleEnabled(app));

        AppSettings.setLocationSet(app, true);
        AppSettings.setSunsetTime(app, "8:10 PM");
        AppSettings.setSunriseTime(app, "6:20 AM");
        check(R.id.scheduleSwitch, true);
        // With a location but no premium, the switch flips back off and the dialog offers premium;
        // its positive button opens PremiumDialogActivity.
        assertFalse(((SwitchCompat) activity.findViewById(R.id.scheduleSwitch)).isChecked());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(PremiumDialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AppSettings.setPremium(app, true);
        check(R.id.scheduleSwitch, true);
        assertTrue(AppSettings.isScheduleEnabled(app));
        assertEquals("ON", text(R.id.sunTimerStatus));
        Preferences prefs = Preferences.getInstance(app);
        // Turning the sun schedule on copies sunset into the start time and sunrise into the stop
        // time, with both enabled, and then starts AlarmService.
        assertTrue(prefs.isStartTimeEnabled() && prefs.isStopTimeEnabled());
        assertEquals("8:10 PM", prefs.getStartTime());
        assertEquals("6:20 AM", prefs.getStopTime());
        assertNotNull(nextAlarmServiceStart());
    }

    @Test
    public void locationIsStoredWithItsSunTimes() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // A fixed last known GPS fix, together with the fine location permission, lets the update
        // finish at once after the information dialog is confirmed.
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        click(R.id.updateLocationBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.infoConfirm).performClick();
        idle();

        assertTrue(AppSettings.isLocationSet(app));
        assertEquals("48.85, 2.35", text(R.id.currentLocationTV));
        // The sun times depend on the day, so only their shape is checked: sunrise in the morning,
        // sunset in the evening.
        assertTrue(text(R.id.sunriseTime).matches("\\d{1,2}:\\d\\d AM"));
        assertTrue(text(R.id.sunsetTime).matches("\\d{1,2}:\\d\\d PM"));
        assertEquals("Location set.", ShadowToast.getTextOfLatestToast());

        // Second run: leaving for drawer row 0 right after confirming must leave the location
        // unset.
        AppSettings.setLocationSet(app, false);
        click(R.id.updateLocationBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.infoConfirm).performClick();
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, 0, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        assertFalse(AppSettings.isLocationSet(app));
    }

    @Test
    public void locationErrorsAreShown() {
        // With location services off, the dialog's positive button sends the user to the system
        // location settings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        click(R.id.updateLocationBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.infoConfirm).performClick();
        idle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        click(R.id.updateLocationBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.infoConfirm).performClick();
        idle();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // A result code of -1 is PackageManager.PERMISSION_DENIED, so the denial toast appears.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals(activity.getString(R.string.error_no_permission_access_location),
                ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(R.id.updateLocationBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.infoConfirm).performClick();
        idle();
        // With permission granted and location enabled but no last known fix, the update ends in a
        // Location not found dialog and stores nothing.
        assertEquals("Location not found", dialogTitle());
        assertFalse(AppSettings.isLocationSet(app));
    }
}
