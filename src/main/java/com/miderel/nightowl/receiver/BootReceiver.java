/*
 * On boot, sets up the schedule again and, when boot start is on, starts the dim service.
 */
package com.miderel.nightowl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miderel.nightowl.util.AppUtils;

import util.AppSettings;
import util.ServiceUtils;

/**
 * When the device has booted, sets the schedule's alarms anew and starts dimming if "start on
 * boot" is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The schedule is set up on every boot, whether or not dimming starts now.
        ServiceUtils.updateSchedule(context);
        if (AppSettings.isBootStartEnabled(context)) {
            AppUtils.startService(context);
        }
    }
}
