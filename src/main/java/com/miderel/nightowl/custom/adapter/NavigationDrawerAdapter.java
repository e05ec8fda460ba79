/*
 * Builds each drawer row from the drawer_row layout, adding the icon at the same index as its
 * title.
 */
package com.miderel.nightowl.custom.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.miderel.nightowl.R;

/**
 * The drawer's rows: each a title with its icon.
 */
public class NavigationDrawerAdapter extends ArrayAdapter<String> {

    private final TypedArray icons;

    public NavigationDrawerAdapter(Context context, String[] titles, TypedArray icons) {
        super(context, R.layout.drawer_row, titles);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and sets the title; the cast needs
        // drawer_row's root to be a TextView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        // The icon goes on the left; icons must hold at least as many entries as there are titles.
        row.setCompoundDrawablesWithIntrinsicBounds(icons.getDrawable(position), null, null, null);
        return row;
    }
}
