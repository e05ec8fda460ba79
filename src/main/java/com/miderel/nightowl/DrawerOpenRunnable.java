/*
 * Calls syncState on the fragment's drawerToggle field when the runnable is run.
 */
package com.miderel.nightowl;

/**
 * Posted by NavigationDrawerFragment.setUp: brings the toggle's icon in line with the drawer.
 */
class DrawerOpenRunnable implements Runnable {

    private final NavigationDrawerFragment fragment;

    DrawerOpenRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The field is read at run time, not at construction, so the toggle must be set by then.
        fragment.drawerToggle.syncState();
    }
}
