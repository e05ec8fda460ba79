/*
 * Builds and drives the navigation drawer list. onCreateView inflates a ListView, fills it from
 * nav_items and nav_icons, and routes taps through DrawerItemClickListener. selectItem records the
 * position and forwards it to the host activity, which onAttach casts to
 * NavigationDrawerCallbacks. The host must call setUp after its layout exists; setUp binds the
 * DrawerLayout, enables the home button and installs NavigationDrawerToggle. The selected row
 * survives recreation through the saved-state bundle, and onCreate re-selects it, so the host gets
 * a selection callback every time the fragment is created.
 */
package com.miderel.nightowl;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.miderel.nightowl.custom.adapter.NavigationDrawerAdapter;

public class NavigationDrawerFragment
        extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so selectItem skips the callback while the fragment
     * is detached.
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Created only in setUp; onOptionsItemSelected and onConfigurationChanged dereference it, so
     * setUp must have run first.
     */
    ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private ListView drawerListView;
    private View fragmentContainerView;

    /**
     * Defaults to 0, so a fresh start selects the first drawer row.
     */
    private int currentSelectedPosition = 0;

    boolean userLearnedDrawer;
    /**
     * True only after a restore, which stops setUp from opening the drawer again.
     */
    private boolean fromSavedInstanceState;

    private ActionBar getActionBar() {
        // Assumes the host is an AppCompatActivity; any other host fails the cast.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Also called from onCreate, possibly before the list or drawer exists, so each target is
     * null-checked. The position is stored first so a later list creation checks the same row.
     */
    void selectItem(int position) {
        currentSelectedPosition = position;

        if (drawerListView != null) {
            drawerListView.setItemChecked(position, true);
        }

        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }

        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_navigation_drawer must be a ListView for this cast to succeed.
        drawerListView = (ListView)
                inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        drawerListView.setOnItemClickListener(new DrawerItemClickListener(this));

        String[] navigationDrawerItemTitles = getResources().getStringArray(R.array.nav_items);
        TypedArray icons = getResources().obtainTypedArray(R.array.nav_icons);

        drawerListView.setAdapter(new NavigationDrawerAdapter(
                getActivity(), navigationDrawerItemTitles, icons));

        // Re-checks the position that onCreate may have restored from saved state.
        drawerListView.setItemChecked(currentSelectedPosition, true);
        return drawerListView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // This container view is the one opened and closed on the DrawerLayout.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new NavigationDrawerToggle(
                this, getActivity(), this.drawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // Open the drawer until the user has learned about it
        if (!userLearnedDrawer && !fromSavedInstanceState) {
            this.drawerLayout.openDrawer(fragmentContainerView);
        }

        // Posted to the drawer's message queue, so DrawerOpenRunnable runs after setUp returns.
        this.drawerLayout.post(new DrawerOpenRunnable(this));

        // Lets the toggle receive drawer open and close events.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button first; other items fall through to the default
        // handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userLearnedDrawer =
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getBoolean("navigation_drawer_learned", false);

        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState.
            currentSelectedPosition =
                    savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedInstanceState = true;
        }

        // onAttach has already run by now, so on first creation the host receives position 0.
        selectItem(currentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call the fragment's onOptionsItemSelected is not invoked, and the home
        // button would not reach the toggle.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("selected_navigation_drawer_position", currentSelectedPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callbacks = null;
    }
}
