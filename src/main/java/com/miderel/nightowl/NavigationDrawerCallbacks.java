/*
 * Lets the drawer report the position of a picked row to its host.
 */
package com.miderel.nightowl;

/**
 * The drawer's host: gets the row that the user picked.
 */
public interface NavigationDrawerCallbacks {

    void onNavigationDrawerItemSelected(int position);
}
