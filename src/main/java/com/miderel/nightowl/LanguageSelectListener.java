/*
 * Saves the language code at the picked index, then closes the dialog and recreates the activity
 * so the new code takes effect.
 */
package com.miderel.nightowl;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.miderel.nightowl.util.ThemeHelper;

/**
 * The language list's click listener: keeps the picked language for later starts and recreates
 * the activity, whose ThemeHelper applies it.
 */
class LanguageSelectListener implements DialogInterface.OnClickListener {

    private final Activity activity;
    private final String[] languageCodes;

    LanguageSelectListener(Activity activity, String[] languageCodes) {
        this.activity = activity;
        this.languageCodes = languageCodes;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes languageCodes, so the array must be in the same order as the dialog's
        // items; apply() updates the in-memory preferences at once, so the recreated activity
        // already reads the new code.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(ThemeHelper.LANGUAGE_KEY, languageCodes[which]).apply();
        dialog.dismiss();
        activity.recreate();
    }
}
