/*
 * Settings screen that shows five switches backed by AppSettings and a row that opens the system
 * notification settings for the app. Each switch saves its new value immediately. For cover-nav,
 * minimum brightness and shake-stop, a running service is stopped and started again so the change
 * takes effect. The boot-start and greater-opacity switches only save. An ad card is placed in one
 * of six random slots unless the user is premium.
 */
package app.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.miderel.nightowl.R;
import com.miderel.nightowl.view.NoPaddingCardView;

import java.util.Objects;
import java.util.Random;

import util.AdLoader;
import util.PermissionUtils;
import util.AppSettings;

public class SettingsFragment extends Fragment {

    /**
     * Set in onAttach from the host context, which must implement the empty SettingsListener
     * interface.
     */
    private SettingsListener listener;

    /**
     * Candidate slots in the settings layout; one is chosen at random per view creation to hold
     * the ad card.
     */
    private int[] adViewIds = new int[] {R.id.adViewWrapper1,
            R.id.adViewWrapper2,
            R.id.adViewWrapper3,
            R.id.adViewWrapper4,
            R.id.adViewWrapper5,
            R.id.adViewWrapper6};
    /**
     * Container inside the inflated ad card, kept so onDestroyView can empty it.
     */
    private LinearLayout adWrapper;

    public interface SettingsListener { }

    /**
     * The value is saved first so the restarted service reads it. The service is restarted only if
     * it is already running; otherwise nothing is started.
     */
    private void onCoverNavChanged(CompoundButton v, boolean isChecked) {
        AppSettings.setCoverNavEnabled(getActivity(), isChecked);

        if (PermissionUtils.isServiceRunning(Objects.requireNonNull(getActivity()))) {
            PermissionUtils.stopService(getActivity());
            PermissionUtils.startService(getActivity());
        }
    }

    /**
     * Saved only; nothing is restarted here.
     */
    private void onBootStartChanged(CompoundButton v, boolean isChecked) {
        AppSettings.setBootStartEnabled(getActivity(), isChecked);
    }

    /**
     * Saved only, with no service restart, unlike the cover-nav, minimum brightness and shake-stop
     * switches.
     */
    private void onGreaterOpacityChanged(CompoundButton v, boolean isChecked) {
        AppSettings.setGreaterOpacityEnabled(getActivity(), isChecked);
    }

    /**
     * Same save-then-restart pattern as onCoverNavChanged.
     */
    private void onMinBrightnessChanged(CompoundButton v, boolean isChecked) {
        AppSettings.setMinBrightnessEnabled(getActivity(), isChecked);
        if (PermissionUtils.isServiceRunning(Objects.requireNonNull(getActivity()))) {
            PermissionUtils.stopService(getActivity());
            PermissionUtils.startService(getActivity());
        }
    }

    /**
     * Same save-then-restart pattern as onCoverNavChanged.
     */
    private void onShakeStopChanged(CompoundButton v, boolean isChecked) {
        AppSettings.setShakeStopEnabled(getActivity(), isChecked);
        if (PermissionUtils.isServiceRunning(Objects.requireNonNull(getActivity()))) {
            PermissionUtils.stopService(getActivity());
            PermissionUtils.startService(getActivity());
        }
    }

    /**
     * Builds a different intent per API level. On API 26 and up (above N_MR1) it uses the public
     * app-notification settings action with the package extra. On API 21 through 25 it uses the
     * same action string with "app_package" and "app_uid" extras. Below 21 it opens the app
     * details screen through a "package:" URI. requireNonNull in each branch throws if the
     * fragment has no activity.
     */
    private void openNotificationSettings(View v) {
        Activity context = getActivity();
        Intent intent = new Intent();
        int api = Build.VERSION.SDK_INT;

        // Open settings for current app notifications
        if (api > Build.VERSION_CODES.N_MR1) { // Android 8.0
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, Objects.requireNonNull(context).getPackageName());
        } else if (api >= Build.VERSION_CODES.LOLLIPOP) { // Android 5.0 to Android 7.1.1
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", Objects.requireNonNull(context).getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else { // Lower than Android 5.0
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + Objects.requireNonNull(context).getPackageName()));
        }
        context.startActivity(intent);
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement SettingsListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SettingsFragment.SettingsListener) {
            listener = (SettingsFragment.SettingsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The ad card starts hidden and is loaded only for non-premium users. Every switch gets its
     * saved value before its listener is attached, so the setChecked calls do not save the value
     * back or restart the service.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // Setup main controls
        SwitchCompat coverSwitch = view.findViewById(R.id.coverNavSwitch);
        SwitchCompat bootStartSwitch = view.findViewById(R.id.bootStartSwitch);
        SwitchCompat greaterOpacitySwitch = view.findViewById(R.id.greaterOpacitySwitch);
        SwitchCompat minBrightnessSwitch = view.findViewById(R.id.minBrightnessSwitch);
        SwitchCompat shakeStopSwitch = view.findViewById(R.id.shakeStopSwitch);
        NoPaddingCardView manageNotificationView = view.findViewById(R.id.manageNotificationSetting);

        // Load ads
        Random random = new Random();
        LinearLayout adViewWrapper = view.findViewById(adViewIds[random.nextInt(adViewIds.length)]);
        View ad = inflater.inflate(R.layout.ad_card, container, false);
        adWrapper = ad.findViewById(R.id.adViewWrapper);
        ad.setVisibility(View.GONE);
        if (!AppSettings.isPremium(getActivity()))
            AdLoader.loadAd(getActivity(), ad, adViewWrapper, adWrapper, getString(R.string.ad_frg_setting));
        coverSwitch.setChecked(AppSettings.isCoverNavEnabled(getActivity()));
        bootStartSwitch.setChecked(AppSettings.isBootStartEnabled(getActivity()));
        greaterOpacitySwitch.setChecked(AppSettings.isGreaterOpacityEnabled(getActivity()));
        minBrightnessSwitch.setChecked(AppSettings.isMinBrightnessEnabled(getActivity()));
        shakeStopSwitch.setChecked(AppSettings.isShakeStopEnabled(getActivity()));
        
        coverSwitch.setOnCheckedChangeListener((buttonView,
                                                                    isChecked) ->
                onCoverNavChanged(buttonView, isChecked));
        bootStartSwitch.setOnCheckedChangeListener((buttonView,
                                                    isChecked) ->
                onBootStartChanged(buttonView, isChecked));
        greaterOpacitySwitch.setOnCheckedChangeListener((buttonView,
                                                         isChecked) ->
                onGreaterOpacityChanged(buttonView, isChecked));
        minBrightnessSwitch.setOnCheckedChangeListener((buttonView,
                                                        isChecked) ->
                onMinBrightnessChanged(buttonView, isChecked));
        shakeStopSwitch.setOnCheckedChangeListener((buttonView,
                                                    isChecked) ->
                onShakeStopChanged(buttonView, isChecked));
        manageNotificationView.setOnClickListener(this::openNotificationSettings);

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
}
