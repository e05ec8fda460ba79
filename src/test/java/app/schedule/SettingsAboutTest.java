/*
 * Robolectric tests for the settings screen on drawer row 2, the About screen on row 5, the
 * premium purchase, the ad slots and the boot broadcast. openRow builds a fresh MainActivity on
 * every call, so a test that opens a second row works on a new activity that reads the settings as
 * stored so far. BillingService's paid-for-test flag is cleared before and after every test, so a
 * simulated purchase never carries into the next one.
 */
package app.schedule;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.miderel.nightowl.MainActivity;
import com.miderel.nightowl.R;
import com.miderel.nightowl.service.AlarmService;
import com.miderel.nightowl.service.DimService;
import com.miderel.nightowl.ui.IntroActivity;
import com.miderel.nightowl.ui.PremiumDialogActivity;
import com.miderel.nightowl.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import java.util.Set;
import java.util.stream.Collectors;

import billing.BillingService;
import util.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication host = shadowOf(app);
    private MainActivity activity;

    @Before
    public void setUp() {
        // Overlay permission is granted so that no permission dialog covers the screens, and
        // dimming starts each test marked as not running.
        ShadowSettings.setCanDrawOverlays(true);
        DimService.running = false;
        BillingService.setPaidForTest(false);
    }

    @After
    public void tearDown() {
        BillingService.setPaidForTest(false);
    }

    /**
     * Builds a new activity and clicks the given drawer position; the positions used are 0 for the
     * dimmer, 2 for schedule and settings, and 5 for About.
     */
    private void openRow(int row) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SwitchCompat toggle(int id) {
        SwitchCompat view = activity.findViewById(id);
        // toggle flips the switch and fires its listener at once; no looper idle follows, so the
        // checks after it see only what the listeners did synchronously.
        view.toggle();
        return view;
    }

    private String nextStarted() {
        // Takes the next started activity off the queue; this throws if nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    /** The ad cards that the screen placed in its slots. */
    private int adCards(View screen, int... slots) {
        int cards = 0;
        for (int slot : slots) {
            ViewGroup group = screen.findViewById(slot);
            for (int i = 0; i < group.getChildCount(); i++) {
                // Every placed card must be hidden, and each child counts as one card.
                assertEquals(View.GONE, group.getChildAt(i).getVisibility());
                cards++;
            }
        }
        return cards;
    }

    @Test
    public void switchesShowAndStoreTheirStateWithoutRestartingStoppedDimming() {
        AppSettings.setShakeStopEnabled(app, true);
        openRow(2);
        // The stored shake-stop value is shown when the screen opens.
        assertTrue(((SwitchCompat) activity.findViewById(R.id.shakeStopSwitch)).isChecked());

        toggle(R.id.coverNavSwitch);
        toggle(R.id.bootStartSwitch);
        toggle(R.id.greaterOpacitySwitch);
        toggle(R.id.minBrightnessSwitch);
        toggle(R.id.shakeStopSwitch);
        assertTrue(AppSettings.isCoverNavEnabled(app) && AppSettings.isBootStartEnabled(app)
                && AppSettings.isGreaterOpacityEnabled(app) && AppSettings.isMinBrightnessEnabled(app));
        assertFalse(AppSettings.isShakeStopEnabled(app));
        // Dimming is not running, so changing these switches stops nothing.
        assertNull(host.getNextStoppedService());
    }

    @Test
    public void overlaySwitchesRestartRunningDimming() {
        openRow(2);
        // A created DimService stands for dimming in progress; earlier starts are cleared so that
        // only the restarts below are counted.
        ServiceController<DimService> dim = Robolectric.buildService(DimService.class).create();
        host.clearStartedServices();

        for (int id : new int[]{R.id.coverNavSwitch, R.id.minBrightnessSwitch, R.id.shakeStopSwitch}) {
            toggle(id);
            // Each of these three switches restarts dimming, which is recorded as a stop followed
            // by a start.
            assertEquals(DimService.class.getName(), host.getNextStoppedService().getComponent().getClassName());
            assertEquals(DimService.class.getName(), host.getNextStartedService().getComponent().getClassName());
        }
        toggle(R.id.greaterOpacitySwitch);
        toggle(R.id.bootStartSwitch);
        // Greater opacity and start on boot are only stored; neither one stops the running
        // service.
        assertNull(host.getNextStoppedService());
        dim.destroy();
    }

    @Test
    public void manageNotificationsOpensTheAppsNotificationSettings() {
        openRow(2);
        activity.findViewById(R.id.manageNotificationSetting).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        // The system settings screen is opened for this app's package, which is passed as the
        // package extra.
        assertEquals("com.miderel.nightowl", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsPages() {
        openRow(5);
        // The app name is shown together with the version.
        assertEquals("Screen Dimmer 1.0", ((TextView) activity.findViewById(R.id.appName)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rateButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contactButton).getVisibility());

        activity.findViewById(R.id.howItWorksButton).performClick();
        assertEquals(IntroActivity.class.getName(), nextStarted());
        activity.findViewById(R.id.getPremiumButton).performClick();
        assertEquals(PremiumDialogActivity.class.getName(), nextStarted());
        activity.findViewById(R.id.privacyPolicyButton).performClick();
        // The privacy policy is opened as a view of its web address, read back from the intent's
        // data.
        assertEquals("https://developer.example/privacy_policy/pp_no_092618.html",
                shadowOf(activity).getNextStartedActivity().getDataString());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The intro's back button finishes the intro.
        intro.findViewById(R.id.introBack).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void premiumIsSetOnlyByAPaidPurchase() {
        PremiumDialogActivity premium = Robolectric.buildActivity(PremiumDialogActivity.class).setup().get();
        // Without the paid flag the purchase fails, the failure text is shown and premium stays
        // off.
        premium.findViewById(R.id.buyButton).performClick();
        assertEquals(premium.getString(R.string.purchase_failed),
                ((TextView) premium.findViewById(R.id.purchaseStatus)).getText().toString());
        assertFalse(AppSettings.isPremium(app));

        // Once BillingService reports payment, the same button sets premium.
        BillingService.setPaidForTest(true);
        premium.findViewById(R.id.buyButton).performClick();
        assertTrue(AppSettings.isPremium(app));

        openRow(5);
        TextView button = activity.findViewById(R.id.getPremiumButton);
        // A new About screen reads premium from the settings and turns the button into a label
        // that cannot be clicked.
        assertEquals("Premium version", button.getText().toString());
        assertFalse(button.isClickable());
    }

    @Test
    public void adCardsStayHiddenAndArePlacedOnlyWithoutPremium() {
        openRow(2);
        View settings = activity.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.settingsFragment).getView();
        // Of the six settings slots, exactly one holds a card, and it is hidden.
        assertEquals(1, adCards(settings, R.id.adViewWrapper1, R.id.adViewWrapper2, R.id.adViewWrapper3,
                R.id.adViewWrapper4, R.id.adViewWrapper5, R.id.adViewWrapper6));
        openRow(0);
        // The dimmer screen has three slots and also gets one hidden card.
        assertEquals(1, adCards(activity.getWindow().getDecorView(),
                R.id.adViewWrapper1, R.id.adViewWrapper2, R.id.adViewWrapper3));

        AppSettings.setPremium(app, true);
        openRow(0);
        // With premium, no card is placed at all.
        assertEquals(0, adCards(activity.getWindow().getDecorView(),
                R.id.adViewWrapper1, R.id.adViewWrapper2, R.id.adViewWrapper3));
    }

    @Test
    public void bootSetsTheScheduleAgainAndStartsDimmingOnlyWithStartOnBoot() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // With nothing enabled, a boot starts no service and sets no alarm.
        boot();
        assertNull(host.getNextStartedService());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        AppSettings.setScheduleEnabled(app, true);
        AppSettings.setAutoStartEnabled(app, true);
        AppSettings.setAutoStopEnabled(app, true);
        AppSettings.setStartTime(app, "10:30 PM");
        AppSettings.setStopTime(app, "6:15 AM");
        AppSettings.setBootStartEnabled(app, true);
        boot();
        Intent schedule = host.getNextStartedService();
        // The schedule service is started before dimming.
        assertEquals(AlarmService.class.getName(), schedule.getComponent().getClassName());
        assertEquals(DimService.class.getName(), host.getNextStartedService().getComponent().getClassName());
        // Running the captured start makes AlarmService set one alarm for each time, each at its
        // next occurrence as Utils computes it.
        Robolectric.buildService(AlarmService.class, schedule).create().startCommand(0, 1);
        assertEquals(Set.of(Utils.timeToCalendar("10:30 PM").getTimeInMillis(),
                        Utils.timeToCalendar("6:15 AM").getTimeInMillis()),
                alarms.getScheduledAlarms().stream().map(a -> a.getTriggerAtMs()).collect(Collectors.toSet()));
    }

    private void boot() {
        // An implicit boot broadcast reaches the receivers the manifest registers for it; the
        // looper idle lets them run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
