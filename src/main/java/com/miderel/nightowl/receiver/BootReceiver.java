package com.miderel.nightowl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miderel.nightowl.util.AppUtils;

import util.AppSettings;

/**
 * When the device has booted, starts dimming if "start on boot" is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppSettings.isBootStartEnabled(context)) {
            AppUtils.startService(context);
        }
    }
}
