/*
 * Robolectric tests of MainActivity itself: the first screen, the overlay permission request and
 * its retry, drawer navigation, store links, the language choice, and the drawer that opens by
 * itself until the user has opened it. Each test starts its own activity through start, which
 * idles the main looper so startup work has run. Overlay permission is granted first unless the
 * test withdraws it.
 */
package com.miderel.nightowl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.schedule.AboutFragment;
import app.schedule.DimmerFragment;
import app.schedule.ScheduleFragment;
import app.schedule.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void grantOverlay() {
        // Granted by default so that no permission dialog appears; tests about the request set it
        // to false before starting.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void clickRow(MainActivity activity, int row) {
        ListView list = activity.findViewById(R.id.navigation_drawer);
        // getChildAt returns null if that row has no view yet; the position and id are passed
        // either way.
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(android.view.View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startShowsToolbarDrawerAndDimmerScreen() {
        MainActivity activity = start();

        assertEquals("Screen Dimmer", activity.getSupportActionBar().getTitle());
        ListView rows = activity.findViewById(R.id.navigation_drawer);
        assertEquals(6, rows.getCount());
        assertEquals("About", rows.getItemAtPosition(5));
        assertTrue(screen(activity) instanceof DimmerFragment);
        // With overlay permission granted, no dialog is shown at start.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutOverlayPermissionTheRequestAsksAndClosesOnClose() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The request dialog cannot be cancelled, so the user must pick a button.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The settings screen is started for a result under request code 1234, with the app's
        // package as its data.
        assertEquals(1234, request.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:com.miderel.nightowl", request.intent.getDataString());

        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Declining closes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void comingBackWithoutOverlayPermissionAsksAgain() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = start();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // Returning from settings with overlay permission still off shows a second dialog, also
        // not cancellable, whose positive button asks again under the same request code.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 0, null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_not_granted), shadowOf(alert).getMessage());
        assertFalse(shadowOf(alert).isCancelable());
        click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1234, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void drawerRowsShowTheirScreens() {
        MainActivity activity = start();

        clickRow(activity, 2);
        Fragment section = screen(activity);
        assertTrue(section instanceof SectionTwoFragment);
        // Row 2 is a container screen whose child fragments are the schedule and settings screens.
        assertNotNull(section.getChildFragmentManager().findFragmentById(R.id.scheduleFragment));
        assertTrue(section.getChildFragmentManager().findFragmentById(R.id.scheduleFragment)
                instanceof ScheduleFragment);
        assertTrue(section.getChildFragmentManager().findFragmentById(R.id.settingsFragment)
                instanceof SettingsFragment);

        clickRow(activity, 5);
        assertTrue(screen(activity) instanceof AboutFragment);

        clickRow(activity, 0);
        assertTrue(screen(activity) instanceof DimmerFragment);
        // Returning to row 0 changes the title from the launch title to the row's name.
        assertEquals("Dimmer", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void storeRowsOpenTheStoreOnlyWhenItIsInstalled() {
        MainActivity activity = start();

        clickRow(activity, 3);
        // Without the store package installed, row 3 only shows a toast and starts nothing.
        assertEquals("The store app is not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing the store package in the shadow package manager makes row 3 open the app's
        // store page and row 4 a search for the publisher.
        shadowOf(activity.getPackageManager()).installPackage(store);
        clickRow(activity, 3);
        assertEquals("market://details?id=com.example.nightowl",
                shadowOf(activity).getNextStartedActivity().getDataString());
        clickRow(activity, 4);
        Intent developer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, developer.getAction());
        assertEquals("market://search?q=pub:ExampleDeveloper", developer.getDataString());
    }

    @Test
    public void languagePickAppliesAndSurvivesARestart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        clickRow(controller.get(), 1);

        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The language dialog lists six choices, with none checked before the user picks.
        assertEquals(6, dialog.getListView().getCount());
        assertEquals(-1, dialog.getListView().getCheckedItemPosition());
        // Picking item 1 switches the activity's locale to German.
        dialog.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("de", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A new activity also starts in German, so the choice is stored.
        MainActivity restarted = start();
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void drawerOpensByItselfUntilTheUserHasOpenedIt() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // On a first start the drawer is open without any user action.
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // Closed first, since opening a drawer that is already open is no change for it to report;
        // opening it again counts as the user opening it and sets the learned flag.
        drawer.closeDrawer(Gravity.START, false);
        drawer.openDrawer(Gravity.START, false);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("navigation_drawer_learned", false));

        DrawerLayout next = start().findViewById(R.id.drawer_layout);
        // Once that flag is set, a later start leaves the drawer closed.
        assertFalse(next.isDrawerOpen(Gravity.START));
    }
}
