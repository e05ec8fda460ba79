package com.miderel.nightowl;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.b.y;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.a.a;
import android.support.v7.a.ag;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.materialdialogs.af;
import com.afollestad.materialdialogs.m;
import com.miderel.nightowl.util.AppUtils;
import com.miderel.nightowl.util.PackageNames;
import com.miderel.nightowl.util.ThemeHelper;

/**
 * Hosts the navigation drawer. It must implement NavigationDrawerCallbacks, because
 * NavigationDrawerFragment casts its context to that interface on attach and throws if it can't.
 */
public class MainActivity extends ag
        implements NavigationDrawerCallbacks {

    private NavigationDrawerFragment navigationDrawerFragment;
    private CharSequence title;

    ThemeHelper themeHelper;

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Position is the zero-based drawer row. Fragments get position + 1, so row 0 passes 1,
        // row 2 passes 3 and row 5 passes 6. Rows outside 0-5 do nothing.
        y fragmentManager = f();

        switch (position) {
            case 0:
                fragmentManager.a()
                        .a(R.id.container, AppEvents.newInstance(position + 1))
                        .a();
                break;

            case 1:
                // Row 1 opens a dialog instead of replacing the container, so the previous
                // fragment stays visible. The dialog lists R.array.language_value, and the
                // listener gets R.array.language_code.
                String[] languageCode = getResources().getStringArray(
                        R.array.language_code);

                new m(this)
                        .a(R.string.title_section2)
                        .b(R.array.language_value)
                        .a(true)
                        .a(af.DARK)
                        .a(-1, new LanguageSelectListener(this, languageCode))
                        .c(R.string.ok)
                        .c();

                break;

            case 2:
                fragmentManager.a()
                        .a(R.id.container, SectionTwoFragment.newInstance(position + 1))
                        .a();
                break;

            case 3:
                // The store app must be installed before startActivity. Otherwise nothing may
                // handle the market: URI and startActivity throws ActivityNotFoundException.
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
                fragmentManager.a()
                        .a(R.id.container, SectionFiveFragment.newInstance(position + 1))
                        .a();

                break;

            default:
        }
    }

    /**
     * Sets a title only for section numbers 1, 2 and 5. Any other number keeps the current title
     * but still re-applies it.
     */
    public void onSectionAttached(int number) {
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
        a actionBar = g();

        // With no action bar, the title is still stored but not shown.
        if (actionBar != null) {
            actionBar.a(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1234 is handled. If the overlay permission is still missing, a
        // non-cancelable alert is shown whose single button goes to OverlayPermissionListener.
        if (requestCode == 1234) {
            if (!Settings.canDrawOverlays(this)) {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.permission_not_granted))
                        .setPositiveButton(
                                getString(R.string.ok), new OverlayPermissionListener(this))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeHelper = new ThemeHelper(this);
        // The theme helper runs before setContentView so it can affect the layout inflated there.
        themeHelper.apply();
        setContentView(R.layout.activity_main);
        // The toolbar must be set up before navigationDrawerFragment.setUp, which calls methods on
        // the action bar without a null check.
        AppUtils.setUpToolbar(this, R.id.toolbar);

        navigationDrawerFragment = (NavigationDrawerFragment)
                f().a(R.id.navigation_drawer);
        // Starts from the activity title so restoreActionBar has a value before any section sets
        // one.
        title = getTitle();

        navigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // Settings.canDrawOverlays exists only from API 23. The SDK check short-circuits so it is
        // never called on older versions. The dialog can't be dismissed, so the user must pick OK
        // or close.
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
