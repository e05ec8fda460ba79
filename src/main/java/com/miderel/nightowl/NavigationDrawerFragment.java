package com.miderel.nightowl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.a.a;
import android.support.v7.a.ag;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miderel.nightowl.custom.adapter.NavigationDrawerAdapter;

/**
 * Drawer list whose selections go to the host activity through NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment
        extends android.support.v4.b.o {

    private NavigationDrawerCallbacks callbacks;

    android.support.v7.a.e drawerToggle;

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;

    private int currentSelectedPosition = 0;

    boolean userLearnedDrawer;
    private boolean fromSavedInstanceState;

    private a getActionBar() {
        return ((ag) c()).g();
    }

    /**
     * Also called from d(Bundle), possibly before the list or drawer exists, so each target is
     * null-checked. The position is stored first so a later list creation checks the same row.
     */
    private void selectItem(int position) {
        currentSelectedPosition = position;

        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }

        if (drawerLayout != null) {
            drawerLayout.i(fragmentContainerView);
        }

        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public View a(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawerListView = (ListView)
                inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        drawerListView.setOnItemClickListener(new DrawerItemClickListener(this));

        String[] mNavigationDrawerItemTitles = d().getStringArray(R.array.nav_items);
        TypedArray imgs = d().obtainTypedArray(R.array.nav_icons);

        drawerListView.setAdapter(new NavigationDrawerAdapter(
                c(), mNavigationDrawerItemTitles, imgs));

        // Highlights the stored row, so a restored selection shows after the list is recreated.
        drawerListView.setItemChecked(currentSelectedPosition, true);
        return drawerListView;
    }

    /**
     * Needs the host's action bar, which is used without a null check. drawerToggle is first
     * assigned here, so the later menu and configuration handlers depend on this having run.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        fragmentContainerView = c().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        a actionBar = getActionBar();
        actionBar.a(true);
        actionBar.b(true);

        drawerToggle = new NavigationDrawerToggle(
                this, c(), this.drawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // Open the drawer until the user has learned about it
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            // Skipped when recreated from saved state, so the drawer doesn't reopen on rotation.
            this.drawerLayout.h(fragmentContainerView);
        }

        // Posting defers DrawerOpenRunnable until the current UI-thread work finishes.
        this.drawerLayout.post(new DrawerOpenRunnable(this));

        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void a(Context context) {
        super.a(context);

        try {
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the interface the host must implement.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
    }

    @Override
    public boolean a(MenuItem item) {
        return drawerToggle.a(item) || super.a(item);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // A stored value of false or no value at all both count as not learned, so the drawer
        // auto-opens.
        userLearnedDrawer =
                PreferenceManager.getDefaultSharedPreferences(c())
                        .getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            // The key must match the one written in g(Bundle).
            currentSelectedPosition =
                    savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedInstanceState = true;
        }

        // Runs on a fresh start too, so row 0 is reported to the host as soon as callbacks is set.
        selectItem(currentSelectedPosition);
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);

        b(true);
    }

    @Override
    public void g(Bundle outState) {
        super.g(outState);

        outState.putInt("selected_navigation_drawer_position", currentSelectedPosition);
    }

    @Override
    public void m() {
        super.m();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.a(newConfig);
    }

    @Override
    public void p() {
        super.p();

        // After this, selectItem no longer reaches the activity.
        callbacks = null;
    }
}
