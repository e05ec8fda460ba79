/*
 * Hosts the main screen. onCreate applies the theme, inflates the layout and toolbar, and wires up
 * the drawer fragment. On SDK M and newer it also asks for the draw-over-other-apps permission
 * when that permission is missing. Drawer selections arrive in onNavigationDrawerItemSelected,
 * which either swaps the fragment in R.id.container, opens the language dialog, or opens a store
 * page. The shared title field is set by onSectionAttached and pushed to the action bar by
 * restoreActionBar. onActivityResult prompts again when request 1234 comes back without the
 * permission.
 */
package com.miderel.nightowl;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.miderel.nightowl.util.AppUtils;
import com.miderel.nightowl.util.PackageNames;
import com.miderel.nightowl.util.ThemeHelper;

import app.schedule.AboutFragment;
import app.schedule.DimmerFragment;
import app.schedule.ScheduleFragment;
import app.schedule.SettingsFragment;

public class MainActivity extends AppCompatActivity
        implements NavigationDrawerCallbacks, DimmerFragment.OnDimmerInteractionListener,
        ScheduleFragment.ScheduleListener, SettingsFragment.SettingsListener,
        AboutFragment.OnAboutInteractionListener {

    /**
     * Found by id in onCreate after setContentView, because the fragment is declared in the
     * inflated layout.
     */
    private NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Starts as the activity title in onCreate and is replaced only by onSectionAttached;
     * restoreActionBar copies it to the action bar.
     */
    private CharSequence title;

    ThemeHelper themeHelper;

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Position is the zero-based drawer row. Sections get position + 1, so row 0 passes 1,
        // row 2 passes 3 and row 5 passes 6. Rows outside 0-5 do nothing.
        FragmentManager fragmentManager = getSupportFragmentManager();

        switch (position) {
            case 0:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, DimmerFragment.newInstance())
                        .commit();
                // Passes 1, which onSectionAttached maps to title_section1.
                onSectionAttached(position + 1);
                break;

            case 1:
                String[] languageCode = getResources().getStringArray(
                        R.array.language_code);

                // A checked item of -1 means no language starts selected, and OK has a null
                // listener, so it only dismisses the dialog.
                new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                        .setTitle(R.string.title_section2)
                        .setSingleChoiceItems(R.array.language_value, -1,
                                new LanguageSelectListener(this, languageCode))
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, null)
                        .show();

                // onSectionAttached is not called here, so the action bar keeps its current title.
                break;

            case 2:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, SectionTwoFragment.newInstance())
                        .commit();
                // Passes 3, which matches no case in onSectionAttached, so the title stays as it
                // was.
                onSectionAttached(position + 1);
                break;

            case 3:
                // The market: URI is launched only when the Play Store package is installed;
                // otherwise a message is shown instead.
                if (AppUtils.isPackageInstalled(this, PackageNames.PLAY_STORE)) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.nightowl")));
                } else {
                    AppUtils.showMessage(this, getString(R.string.no_google_play));
                }

                break;

            case 4:
                if (AppUtils.isPackageInstalled(this, PackageNames.PLAY_STORE)) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:ExampleDeveloper")));
                } else {
                    AppUtils.showMessage(this, getString(R.string.no_google_play));
                }

                break;

            case 5:
                fragmentManager.beginTransaction()
                        .replace(R.id.container, AboutFragment.newInstance())
                        .commit();
                // Passes 6, which also matches no case in onSectionAttached.
                onSectionAttached(position + 1);

                break;

            default:
        }
    }

    public void onSectionAttached(int number) {
        // Numbers other than 1, 2 and 5 leave title unchanged, but restoreActionBar still runs and
        // reapplies the current title.
        switch (number) {
            case 1:
                title = getString(R.string.title_section1);

                break;
            case 2:
                title = getString(R.string.title_section2);

                break;
            case 5:
                title = getString(R.string.title_section5);

                break;
        }
        restoreActionBar();
    }

    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar returns null when no action bar is set up, so the title update is
        // skipped in that case.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1234 is handled. If the overlay permission is still missing, a
        // non-cancelable alert is shown whose single button asks again (PermissionRequestListener).
        if (requestCode == 1234) {
            if (!Settings.canDrawOverlays(this)) {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.permission_not_granted))
                        .setPositiveButton(
                                getString(R.string.ok), new PermissionRequestListener(this))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeHelper = new ThemeHelper(this);
        // Applied after super.onCreate but before setContentView, so the layout inflates with the
        // chosen theme.
        themeHelper.apply();
        setContentView(R.layout.activity_main);
        // Must run before navigationDrawerFragment.setUp, which dereferences getSupportActionBar
        // without a null check.
        AppUtils.setUpToolbar(this, R.id.toolbar);

        navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        title = getTitle();

        navigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                findViewById(R.id.drawer_layout));

        // Non-cancelable, so the user must choose either OK (PermissionRequestListener) or Close
        // (PermissionCancelListener).
        if ((AppUtils.getSdkInt() >= Build.VERSION_CODES.M) && !Settings.canDrawOverlays(this)) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.permission_request))
                    .setMessage(getString(R.string.permission_message))
                    .setPositiveButton(
                            getString(R.string.ok), new PermissionRequestListener(this))
                    .setNegativeButton(
                            getString(R.string.close), new PermissionCancelListener(this))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
