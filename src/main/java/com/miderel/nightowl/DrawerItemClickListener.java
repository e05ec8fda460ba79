/*
 * Forwards a click on a drawer list row to the NavigationDrawerFragment that owns the list.
 */
package com.miderel.nightowl;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click on a drawer row selects that row.
 */
class DrawerItemClickListener implements AdapterView.OnItemClickListener {

    private final NavigationDrawerFragment fragment;

    DrawerItemClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row's position is passed on; the parent, clicked view and row id are not used.
        fragment.selectItem(position);
    }
}
