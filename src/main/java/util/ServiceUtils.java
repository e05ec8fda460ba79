/*
 * Maps the two stored schedule switches to a start or stop request for AlarmService, so callers
 * change those settings first and then call updateSchedule to bring the service in line.
 */
package util;

import android.content.Context;
import android.content.Intent;

import com.miderel.nightowl.data.Preferences;
import com.miderel.nightowl.service.AlarmService;

/**
 * Keeps AlarmService in line with the schedule.
 */
public final class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * With the schedule on and a start or stop time, (re)starts AlarmService, which sets the
     * alarms anew from the settings; otherwise stops it, which cancels them.
     */
    public static void updateSchedule(Context context) {
        Preferences prefs = Preferences.getInstance(context);
        Intent intent = new Intent(context, AlarmService.class);
        // Either switch alone keeps the service running; it is stopped only when both are off.
        if (prefs.isStartTimeEnabled() || prefs.isStopTimeEnabled()) {
            context.startService(intent);
        } else {
            context.stopService(intent);
        }
    }
}
