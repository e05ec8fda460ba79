/*
 * Extends the drawer toggle so that the first time the drawer opens, it records that the user has
 * found the drawer.
 */
package com.miderel.nightowl;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The drawer's toggle. The first time the user opens the drawer, the drawer counts as learned and
 * no longer opens by itself.
 */
class NavigationDrawerToggle extends ActionBarDrawerToggle {

    private final NavigationDrawerFragment fragment;

    NavigationDrawerToggle(NavigationDrawerFragment fragment, Activity activity,
                           DrawerLayout drawerLayout, int openRes, int closeRes) {
        super(activity, drawerLayout, openRes, closeRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The base class runs first, so the toggle icon and action bar still react to the open.
        super.onDrawerOpened(drawerView);

        // Only the first open writes; the fragment's field is set along with the stored flag, so
        // later opens skip the write and the fragment sees the change at once.
        if (!fragment.userLearnedDrawer) {
            fragment.userLearnedDrawer = true;
            PreferenceManager.getDefaultSharedPreferences(drawerView.getContext()).edit()
                    .putBoolean("navigation_drawer_learned", true).apply();
        }
    }
}
