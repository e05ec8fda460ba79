/*
 * Schedule screen that binds switches, radios and time rows to values in AppSettings, and asks
 * ServiceUtils to reschedule when a value the schedule depends on changes. The handlers write the
 * new value to settings before calling updateSchedule, so settings are the shared state, and
 * updateStatusViews and refreshLocationInfo redraw the views from them. Sun-based scheduling needs
 * a stored location and premium status; when either is missing the handlers uncheck the schedule
 * switch, and that switch's own listener then persists the disabled state. A location comes from
 * the fused client's last known fix and is turned into an address, a time zone and today's sunrise
 * and sunset before it is saved.
 */
package app.schedule;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.miderel.nightowl.R;
import com.miderel.nightowl.ui.PremiumDialogActivity;
import com.miderel.nightowl.view.NoPaddingCardView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;

import dialog.InfoDialog;

import timezone.TimeZoneFinder;

import timezoneprovider.SystemTimeZoneProvider;

import util.AdLoader;
import util.AppSettings;
import util.DialogUtils;
import util.GeocoderUtils;
import util.PermissionUtils;
import util.ServiceUtils;

public class ScheduleFragment extends Fragment {

    /**
     * Set in onAttach from the host context, which must implement the empty ScheduleListener
     * interface.
     */
    private ScheduleListener listener;
    public interface ScheduleListener {}
    /**
     * Created once in onCreate and reused by every requestLocation call.
     */
    private FusedLocationProviderClient locationClient;
    /**
     * Shown while a location fix is pending; dismissed in the completion callback and cancelled in
     * onStop if still visible.
     */
    private ProgressDialog progressDialog;

    /**
     * Candidate slots in the schedule layout; onCreateView picks one at random to hold the ad
     * card.
     */
    private int[] adViewIds = new int[]{R.id.adViewWrapper1, R.id.adViewWrapper2, R.id.adViewWrapper3};
    /**
     * Container inside the inflated ad card, kept so onDestroyView can empty it.
     */
    private LinearLayout adWrapper;

    // Controls
    private SwitchCompat scheduleSwitch;
    private AppCompatRadioButton customRadio;
    private AppCompatRadioButton sunRadio;
    private SwitchCompat startSwitch;
    private SwitchCompat stopSwitch;
    private TextView customStatus;
    private TextView sunStatus;
    private TextView startTime;
    private TextView stopTime;
    private NoPaddingCardView startRow;
    private NoPaddingCardView stopRow;
    private TextView currentLocation;
    private TextView sunrise;
    private TextView sunset;
    private AppCompatButton updateLocationButton;

    /**
     * The picker always reports 24-hour values, which formatTime turns into the stored 12-hour
     * text. The schedule is rebuilt only when it is enabled, in custom mode and auto-start is on.
     * In any other state the new time just waits in settings until one of those toggles changes
     * and triggers its own updateSchedule call.
     */
    private void onStartTimeSet(TimePickerDialog timePickerDialog, int hour, int minute, int second) {
        String selectedTime = formatTime(hour, minute);
        startTime.setText(selectedTime);
        AppSettings.setStartTime(getActivity(), selectedTime);
        if (AppSettings.isScheduleEnabled(getActivity())) {
            if (!AppSettings.isSunSchedule(getActivity()) && AppSettings.isAutoStartEnabled(getActivity())) {
                ServiceUtils.updateSchedule(getActivity());
            }
        }
    }

    private void onStartRowClick(View v) {
        // The picker opens at the currently stored start time, converted back to 24-hour values by
        // createTimePicker.
        TimePickerDialog timePickerDialog =
                createTimePicker((dialog, hourOfDay, minute, second) -> onStartTimeSet(dialog, hourOfDay, minute, second),
                        AppSettings.getStartTime(getActivity()));
        timePickerDialog.setThemeDark(true);
        // Without a fragment manager (fragment detached) the picker is silently not shown.
        if (getFragmentManager() != null) {
            timePickerDialog.show(getFragmentManager(), "Datepickerdialog");
        }
    }

    /**
     * Mirrors onStartTimeSet for the stop time, gated on auto-stop instead of auto-start.
     */
    private void onStopTimeSet(TimePickerDialog timePickerDialog, int hour, int minute, int second) {
        String selectedTime = formatTime(hour, minute);
        stopTime.setText(selectedTime);
        AppSettings.setStopTime(getActivity(), selectedTime);
        if (AppSettings.isScheduleEnabled(getActivity())) {
            if (!AppSettings.isSunSchedule(getActivity()) && AppSettings.isAutoStopEnabled(getActivity())) {
                ServiceUtils.updateSchedule(getActivity());
            }
        }
    }

    private void onStopRowClick(View view) {
        TimePickerDialog timePickerDialog =
                createTimePicker((dialog, hour, minute, second) -> onStopTimeSet(dialog, hour, minute, second),
                        AppSettings.getStopTime(getActivity()));
        timePickerDialog.setThemeDark(true);
        if (getFragmentManager() != null) {
            timePickerDialog.show(getFragmentManager(), getString(R.string.stop_time));
        }
    }

    /**
     * Reschedules unconditionally, unlike the time handlers, so turning auto-start on picks up a
     * time that was stored while it was off.
     */
    private void onStartSwitchChanged(CompoundButton v, boolean isChecked) {
        AppSettings.setAutoStartEnabled(getActivity(), isChecked);
        ServiceUtils.updateSchedule(getActivity());
    }

    private void onStopSwitchChanged(CompoundButton v, boolean isChecked) {
        AppSettings.setAutoStopEnabled(getActivity(), isChecked);
        ServiceUtils.updateSchedule(getActivity());
    }

    /**
     * customRadio checked means the sun schedule is off, hence the inverted value; the status
     * badges are redrawn because the active mode changed.
     */
    private void onCustomRadioChanged(CompoundButton buttonView, boolean isChecked) {
        // Here we need to reverse value
        AppSettings.setSunSchedule(getActivity(), !isChecked);
        ServiceUtils.updateSchedule(getActivity());
        updateStatusViews();
    }

    /**
     * The two rejection branches call scheduleSwitch.setChecked(false), which fires this listener
     * again with isChecked false. That second call runs the first branch, which persists the
     * disabled state, updates the schedule and refreshes the views, so the rejection paths need no
     * cleanup of their own. The custom mode has no preconditions and is enabled directly.
     */
    private void onScheduleSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            AppSettings.setScheduleEnabled(getActivity(), false);
            ServiceUtils.updateSchedule(getActivity());
            updateStatusViews();
        } else {
            // Location is checked before premium, so a user lacking both sees the missing-location
            // error rather than the premium offer.
            if (AppSettings.isSunSchedule(getActivity()) && !AppSettings.isLocationSet(getActivity())) {
                DialogUtils.showErrorDialog(getActivity(),
                        getString(R.string.error_no_loc_title),
                        getString(R.string.error_no_loc_desc), true);
                scheduleSwitch.setChecked(false);
            } else {
                if (AppSettings.isSunSchedule(getActivity()) && !AppSettings.isPremium(getActivity())) {
                    showPremiumDialog();
                    scheduleSwitch.setChecked(false);
                } else {
                    AppSettings.setScheduleEnabled(getActivity(), true);
                    ServiceUtils.updateSchedule(getActivity());
                    updateStatusViews();
                }
            }
        }
    }

    /**
     * Switching to sun mode while the schedule is on and premium is absent unchecks the schedule
     * switch, whose listener disables and reschedules. The sun-mode choice is then not saved. If
     * the schedule is off, the choice is saved without a premium check, and the check happens
     * later when the schedule switch is turned on.
     */
    private void onSunRadioChanged(CompoundButton v, boolean isChecked) {
        if (isChecked && AppSettings.isScheduleEnabled(getActivity()) && !AppSettings.isPremium(getActivity())) {
            scheduleSwitch.setChecked(false);
            showPremiumDialog();
            updateStatusViews();
            return;
        }

        // Saved before the location check so that the later status refresh reflects the new mode.
        AppSettings.setSunSchedule(getActivity(), isChecked);

        // With no stored location, sun mode cannot run. If the schedule was on, unchecking the
        // switch disables it through its listener. If it was already off there is nothing to
        // reschedule, so updateSchedule is skipped.
        if (isChecked && !AppSettings.isLocationSet(getActivity())) {
            if (scheduleSwitch.isChecked()) {
                scheduleSwitch.setChecked(false);
                DialogUtils.showErrorDialog(getActivity(),
                        getString(R.string.error_no_loc_title),
                        getString(R.string.error_no_loc_desc), true);
            }
        } else {
            ServiceUtils.updateSchedule(getActivity());
        }
        updateStatusViews();
    }

    /**
     * Opened by the update-location button; the fragment is passed to the dialog.
     */
    private void showInfoDialog(View v) {
        Dialog dialog = new InfoDialog(getActivity(), this);
        // Any failure, including a null window from requireNonNull, is ignored so the dialog is
        // still shown with its default background.
        try {
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ignored) {
        }
        dialog.show();
    }

    /**
     * Positive-button handler of the premium dialog.
     */
    private void openPremium(DialogInterface dialog, int which) {
        startActivity(new Intent(getActivity(), PremiumDialogActivity.class));
    }

    public static ScheduleFragment newInstance() {
        return new ScheduleFragment();
    }

    private void setupRowClicks() {
        startRow.setOnClickListener(v -> onStartRowClick(v));
        stopRow.setOnClickListener(v -> onStopRowClick(v));
    }

    private void setupAutoSwitches() {
        startSwitch.setOnCheckedChangeListener((buttonView,
                                                isChecked) ->
                onStartSwitchChanged(buttonView, isChecked));
        stopSwitch.setOnCheckedChangeListener((buttonView,
                                               isChecked) ->
                onStopSwitchChanged(buttonView, isChecked));
    }

    private void setupCustomRadio() {
        customRadio.setOnCheckedChangeListener((buttonView,
                                                isChecked) ->
                onCustomRadioChanged(buttonView, isChecked));
    }

    /**
     * Derives the address, time zone and today's sunrise and sunset from the coordinates, stores
     * them all, and marks the location as set. It then calls refreshLocationInfo, which shows the
     * values and triggers updateSchedule. Coordinates are stored as decimal strings, which
     * updateSunTimes later parses back with Double.parseDouble.
     */
    private void saveLocation(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        String address = GeocoderUtils.getAddress(getActivity(), latLng.latitude, latLng.longitude);
        // The sun times are computed in the time zone found for the coordinates, not the device's
        // zone, so the strings are local times at that place.
        TimeZone timeZone = TimeZoneFinder.withProvider(SystemTimeZoneProvider.class)
                .getTimeZone(latLng.latitude, latLng.longitude);
        com.luckycatlabs.sunrisesunset.dto.Location coordinates = new com.luckycatlabs.sunrisesunset.dto.Location(
                String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
        // Both times are for the current date only, which is why updateSunTimes recomputes them
        // every time the view is created.
        SunriseSunsetCalculator sunTimes = new SunriseSunsetCalculator(coordinates, timeZone.getID());
        String currentSunrise = sunTimes.getOfficialSunriseForDate(Calendar.getInstance());
        String currentSunset = sunTimes.getOfficialSunsetForDate(Calendar.getInstance());

        // Save preferences
        AppSettings.setLocationName(getActivity(), address);
        AppSettings.setLatitude(getActivity(), String.valueOf(latLng.latitude));
        AppSettings.setLongitude(getActivity(), String.valueOf(latLng.longitude));
        AppSettings.setSunsetTime(getActivity(), PermissionUtils.formatSunTime(currentSunset));
        AppSettings.setSunriseTime(getActivity(), PermissionUtils.formatSunTime(currentSunrise));
        AppSettings.setLocationSet(getActivity(), true);

        refreshLocationInfo();
    }

    private void setupScheduleSwitch() {
        scheduleSwitch.setOnCheckedChangeListener((buttonView,
                                                   isChecked) ->
                onScheduleSwitchChanged(buttonView, isChecked));
    }

    private void setupSunRadio() {
        sunRadio.setOnCheckedChangeListener((buttonView,
                                             isChecked) ->
                onSunRadioChanged(buttonView, isChecked));
    }

    private void setupUpdateButton() {
        updateLocationButton.setOnClickListener(v -> showInfoDialog(v));
    }

    /**
     * Not cancelable, so it closes only through a button: OK opens the premium screen and Cancel
     * just dismisses. requireNonNull throws if the fragment has no activity.
     */
    private void showPremiumDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(Objects.requireNonNull(getActivity()),
                        R.style.MyAlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.premium_dlg_title));
        builder.setMessage(getString(R.string.premium_dlg_desc));
        builder.setPositiveButton(getString(R.string.ok),
                (dialog, which) -> openPremium(dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Only the location label is reset when no location is set; sunrise and sunset keep whatever
     * text they already had. When a location is set, this also reschedules, so onResume and
     * saveLocation both push current sun times to the service.
     */
    private void refreshLocationInfo() {
        if (AppSettings.isLocationSet(getActivity())) {
            currentLocation.setText(AppSettings.getLocationName(getActivity()));
            sunrise.setText(AppSettings.getSunriseTime(getActivity()));
            sunset.setText(AppSettings.getSunsetTime(getActivity()));
            ServiceUtils.updateSchedule(getActivity());
        } else {
            currentLocation.setText(getString(R.string.not_set));
        }
    }

    /**
     * The auto start and stop switches are usable only in custom mode with the schedule on;
     * updateStatusViews is the only caller.
     */
    private void setAutoSwitchesEnabled(boolean value) {
        startSwitch.setEnabled(value);
        stopSwitch.setEnabled(value);
    }

    /**
     * Three states: schedule off shows both badges off; schedule on in sun mode shows sun on and
     * custom off; schedule on in custom mode shows custom on and sun off. The auto switches are
     * enabled only in the last state.
     */
    private void updateStatusViews() {
        if (AppSettings.isScheduleEnabled(getActivity())) {
            if (AppSettings.isSunSchedule(getActivity())) {
                setAutoSwitchesEnabled(false);
                customStatus.setText(getString(R.string.off));
                customStatus.setBackground(getResources().getDrawable(R.drawable.card_status_off));
                sunStatus.setText(getString(R.string.on));
                sunStatus.setBackground(getResources().getDrawable(R.drawable.card_status_on));
            } else {
                setAutoSwitchesEnabled(true);
                customStatus.setText(getString(R.string.on));
                customStatus.setBackground(getResources().getDrawable(R.drawable.card_status_on));
                sunStatus.setText(getString(R.string.off));
                sunStatus.setBackground(getResources().getDrawable(R.drawable.card_status_off));
            }
        } else {
            setAutoSwitchesEnabled(false);
            customStatus.setText(getString(R.string.off));
            customStatus.setBackground(getResources().getDrawable(R.drawable.card_status_off));
            sunStatus.setText(getString(R.string.off));
            sunStatus.setBackground(getResources().getDrawable(R.drawable.card_status_off));
        }
    }

    /**
     * Recomputes today's sunrise and sunset from the stored coordinates, the same way saveLocation
     * does, but writes settings only. onCreateView calls refreshLocationInfo right after, which
     * shows the values and reschedules.
     */
    private void updateSunTimes() {
        if (AppSettings.isLocationSet(getActivity())) {
            double lat = Double.parseDouble(AppSettings.getLatitude(getActivity()));
            double lng = Double.parseDouble(AppSettings.getLongitude(getActivity()));
            TimeZone timeZone = TimeZoneFinder.withProvider(SystemTimeZoneProvider.class)
                    .getTimeZone(lat, lng);
            com.luckycatlabs.sunrisesunset.dto.Location coordinates = new com.luckycatlabs.sunrisesunset.dto.Location(
                    String.valueOf(lat), String.valueOf(lng));
            SunriseSunsetCalculator sunTimes = new SunriseSunsetCalculator(coordinates, timeZone.getID());
            String currentSunrise = sunTimes.getOfficialSunriseForDate(Calendar.getInstance());
            String currentSunset = sunTimes.getOfficialSunsetForDate(Calendar.getInstance());
            AppSettings.setSunsetTime(getActivity(), PermissionUtils.formatSunTime(currentSunset));
            AppSettings.setSunriseTime(getActivity(), PermissionUtils.formatSunTime(currentSunrise));
        }
    }

    /**
     * Converts a 24-hour time to the 12-hour text kept in settings, with the hour unpadded and the
     * minute padded to two digits. Examples: (0, 5) gives "12:05 AM", (12, 0) gives "12:00 PM",
     * (13, 7) gives "1:07 PM", (9, 30) gives "9:30 AM". isAM is taken before the hour is
     * rewritten.
     */
    @NonNull
    private String formatTime(int hour, int minute) {
        boolean isAM = (hour < 12);
        hour = hour > 12 ? (hour - 12) : (hour == 0 ? 12 : hour);
        return ((hour == 0 ? "00" :
                String.valueOf(hour)) + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute)) + " " + (isAM ? "AM" : "PM"));
    }

    /**
     * Parses the stored "hh:mm aa" text with Locale.US so "AM"/"PM" match regardless of device
     * language. Example: "07:30 PM" gives hour 7 % 12 = 7, plus 12 = 19, and minute 30. "12:15 AM"
     * gives 12 % 12 = 0, so hour 0. If parsing fails, the picker opens at 0:00. The last argument
     * turns off 24-hour mode in the picker.
     */
    @NonNull
    private TimePickerDialog createTimePicker(TimePickerDialog.OnTimeSetListener listener, String storedTime) {
        int hour = 0, minute = 0;
        String am_pm;

        try {
            // we need before translate time if it is AM or PM to 24h format
            DateFormat simpleDateFormatHour = new SimpleDateFormat("hh:mm aa", Locale.US);
            DateFormat onlyHourFormat = new SimpleDateFormat("hh", Locale.US);
            DateFormat onlyMinutes = new SimpleDateFormat("mm", Locale.US);
            DateFormat onlyAMorPM = new SimpleDateFormat("aa", Locale.US);
            Date storedTimeDate = simpleDateFormatHour.parse(storedTime);
            String onlyHour = onlyHourFormat.format(storedTimeDate);
            String onlyMin = onlyMinutes.format(storedTimeDate);
            am_pm = onlyAMorPM.format(storedTimeDate);
            // 12 AM is hour 0 and 12 PM is hour 12
            hour = Integer.valueOf(onlyHour) % 12;
            minute = Integer.valueOf(onlyMin);
            if (am_pm.equals("PM")) {
                hour = hour + 12;
            }
        } catch (ParseException e) {
            Log.e("TimePicker", e.toString());
        }
        return TimePickerDialog.newInstance(listener, hour, minute, false);
    }

    /**
     * Needs device location turned on and the permission granted. Otherwise it shows a dialog or
     * asks for the permission, and the answer comes back through onRequestPermissionsResult. A
     * failed task and a null last location are handled alike, and the progress dialog is dismissed
     * on both paths. An answer that comes after the screen was left is dropped.
     */
    public void requestLocation() {
        if (!PermissionUtils.isLocationEnabled(Objects.requireNonNull(getActivity()))) {
            DialogUtils.showLocationDisabledDialog(getActivity());
        } else {
            if (PermissionUtils.hasLocationPermission(getActivity())) {
                progressDialog.show();
                //noinspection MissingPermission
                locationClient.getLastLocation()
                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                // The task can finish after the fragment is detached; getActivity
                                // and getString would then fail, so the result is dropped.
                                if (!isAdded())
                                    return;
                                if (task.isSuccessful() && task.getResult() != null) {
                                    Location location = task.getResult();
                                    saveLocation(location.getLatitude(), location.getLongitude());
                                    progressDialog.dismiss();
                                    DialogUtils.showMessage(getActivity(), getString(R.string.location_set));
                                } else {
                                    progressDialog.dismiss();
                                    DialogUtils.showErrorDialog(getActivity(),
                                            getString(R.string.loc_error),
                                            getString(R.string.loc_error_desc), true);
                                }
                            }
                        });
            } else {
                PermissionUtils.requestLocationPermission(this);
            }
        }
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement ScheduleListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ScheduleFragment.ScheduleListener) {
            listener = (ScheduleFragment.ScheduleListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The progress dialog is cancelable, so the user can dismiss it while the location task is
     * still running; the task's result is then still handled if the fragment is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationClient = LocationServices.getFusedLocationProviderClient(Objects.requireNonNull(getActivity()));
        progressDialog = new ProgressDialog(getActivity(), R.style.MyProgressDialogStyle);
        progressDialog.setMessage(getString(R.string.dialog_finig_loc));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
    }

    /**
     * Views get their saved state before any listener is attached. The setChecked calls here would
     * otherwise fire the handlers, which write settings back and call updateSchedule or show
     * dialogs. The ad card starts hidden and is loaded only for non-premium users.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);

        // Initialize controls
        scheduleSwitch = view.findViewById(R.id.scheduleSwitch);
        customRadio = view.findViewById(R.id.customScheduleRadio);
        sunRadio = view.findViewById(R.id.sunScheduleRadio);
        customStatus = view.findViewById(R.id.customTimerStatus);
        startSwitch = view.findViewById(R.id.automaticStartSwitch);
        stopSwitch = view.findViewById(R.id.automaticStopSwitch);
        sunStatus = view.findViewById(R.id.sunTimerStatus);
        startTime = view.findViewById(R.id.startTimeTextView);
        stopTime = view.findViewById(R.id.stopTimeTextView);
        startRow = view.findViewById(R.id.automaticStartRow);
        stopRow = view.findViewById(R.id.automaticStopRow);
        currentLocation = view.findViewById(R.id.currentLocationTV);
        sunrise = view.findViewById(R.id.sunriseTime);
        sunset = view.findViewById(R.id.sunsetTime);
        updateLocationButton = view.findViewById(R.id.updateLocationBtn);
        // Load ads
        Random random = new Random();
        LinearLayout adViewWrapper = view.findViewById(adViewIds[random.nextInt(adViewIds.length)]);
        View ad = inflater.inflate(R.layout.ad_card, container, false);
        adWrapper = ad.findViewById(R.id.adViewWrapper);
        ad.setVisibility(View.GONE);
        if (!AppSettings.isPremium(getActivity())) {
            AdLoader.loadAd(getActivity(), ad, adViewWrapper, adWrapper, getString(R.string.ad_frg_scheduler));
        }
        // Update views
        scheduleSwitch.setChecked(AppSettings.isScheduleEnabled(getActivity()));
        updateStatusViews();

        // Checking one radio is enough to pick the mode; the other starts unchecked.
        AppCompatRadioButton checkedRadioButton = AppSettings.isSunSchedule(getActivity()) ? sunRadio : customRadio;
        checkedRadioButton.setChecked(true);
        startSwitch.setChecked(AppSettings.isAutoStartEnabled(getActivity()));
        stopSwitch.setChecked(AppSettings.isAutoStopEnabled(getActivity()));

        // Updated even if the sun radio is not selected
        updateSunTimes();
        refreshLocationInfo();

        startTime.setText(AppSettings.getStartTime(getActivity()));
        stopTime.setText(AppSettings.getStopTime(getActivity()));

        // Setup listeners
        setupScheduleSwitch();
        setupCustomRadio();
        setupSunRadio();
        setupAutoSwitches();
        setupRowClicks();
        setupUpdateButton();

        return view;
    }

    /**
     * Empties the ad container and drops the reference; any exception from a missing container is
     * ignored.
     */
    @Override
    public void onDestroyView() {
        try {
            adWrapper.removeAllViews();
        } catch (Exception e) {
            // Ignore
        }
        try {
            adWrapper = null;
        } catch (Exception e) {
            // Ignore
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Request code 623 is handled by re-reading the permission state instead of grantResults. If
     * permission is granted, the location request is retried; otherwise a long toast explains the
     * denial. Any other code is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 623: {
                if (PermissionUtils.hasLocationPermission(getActivity())) {
                    requestLocation();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_no_permission_access_location), Toast.LENGTH_LONG).show();
                }
            }
            default:
                break;
        }
    }

    /**
     * Refreshes the location labels and reschedules each time the screen comes back, since a
     * location may have been saved while it was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLocationInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Cancels a pending location dialog so it does not outlive the visible screen.
     */
    @Override
    public void onStop() {
        if (progressDialog.isShowing())
            progressDialog.cancel();
        super.onStop();
    }
}
