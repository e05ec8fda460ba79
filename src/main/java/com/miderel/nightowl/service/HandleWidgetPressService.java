package com.miderel.nightowl.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.miderel.nightowl.util.AppUtils;

/**
 * When widget is pressed, toggle the keep-awake state, but
 * this is done through a service to make it run in background.
 */
public class HandleWidgetPressService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A press switches off a running keep-awake. Otherwise it starts with both bundle flags
        // set to true.
        if (AppUtils.isServiceRunning(this)) AppUtils.stopService(this);
        else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("bus", true);
            bundle.putBoolean("god", true);
            AppUtils.startService(this, bundle);
        }

        // The work is one call, so the service ends straight away.
        stopSelf();
        return START_NOT_STICKY;
    }
}
