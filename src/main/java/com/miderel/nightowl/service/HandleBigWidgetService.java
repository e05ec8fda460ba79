/*
 * Carries out one button action from the notification or a widget, chosen by the "widget_key"
 * extra, then stops itself. Plus and minus move the stored dim percentage by 10 and reapply
 * dimming only while the dim service runs, otherwise a toast asks to start it first; the switch
 * key starts or stops dimming. Every start, whatever the key, ends by posting "refresh_fragment"
 * on the bus.
 */
package com.miderel.nightowl.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.miderel.nightowl.R;
import com.miderel.nightowl.util.DimSettings;
import com.miderel.nightowl.util.Utils;

import bus.BusProvider;

/**
 * Handles button actions in the widget and updates dim percentage.
 */
public class HandleBigWidgetService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, missing extras or a missing key throws NullPointerException, which is
        // swallowed so the refresh and stopSelf below still run; an unknown key does nothing.
        try {
            Bundle extras = intent.getExtras();
            String key = extras.getString("widget_key");
            if (key.equals("plus")) {

                if (Utils.isDimServiceRunning(this)) {
                    DimSettings ds = new DimSettings(this);
                    int percentage = ds.getPercentage() + 10;
                    // Capped at 100: 95 becomes 105, then 100.
                    ds.setPercentage(percentage <= 100 ? percentage : 100);
                    Utils.applyDim(this);
                } else {
                    Utils.showToast(this, getString(R.string.start_first));
                }
            } else if (key.equals("minus")) {

                if (Utils.isDimServiceRunning(this)) {
                    DimSettings ds = new DimSettings(this);
                    int percentage = ds.getPercentage() - 10;
                    // Floored at 0: 5 becomes -5, then 0.
                    ds.setPercentage(percentage < 0 ? 0 : percentage);
                    Utils.applyDim(this);
                } else {
                    Utils.showToast(this, getString(R.string.start_first));
                }
            } else if (key.equals("service_switch")) {
                if (Utils.isDimServiceRunning(this)) {
                    Utils.stopDim(this);
                } else {
                    Utils.startDim(this);
                }
            }
        } catch (NullPointerException ignore) {
        }
        BusProvider.getInstance().post("refresh_fragment");
        stopSelf();
        // The system does not restart this one-shot service after it is killed.
        return START_NOT_STICKY;
    }
}
