/*
 * On each broadcast it stops the service if it is running, then runs
 * AppUtils.onServiceStateChanged and posts "refresh_fragment" on the bus.
 */
package com.miderel.nightowl.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miderel.nightowl.util.AppUtils;

import bus.BusProvider;

public class StopTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtils.isServiceRunning(context)) {
            AppUtils.stopService(context);
        }

        // Runs even when the service was already stopped, so the state-change handling happens on
        // every broadcast.
        AppUtils.onServiceStateChanged(context);

        BusProvider.getInstance().post("refresh_fragment");
    }
}
