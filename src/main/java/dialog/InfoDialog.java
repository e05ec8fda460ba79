/*
 * Explains the need for location; its confirm button closes the dialog, then calls the schedule
 * fragment's requestLocation.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;

import com.miderel.nightowl.R;

import app.schedule.ScheduleFragment;

/**
 * Says why the location is needed. Continue asks the schedule screen to find it.
 */
public class InfoDialog extends Dialog {

    public InfoDialog(Activity activity, ScheduleFragment fragment) {
        super(activity);
        setContentView(R.layout.dialog_info);
        findViewById(R.id.infoConfirm).setOnClickListener(v -> {
            // Dismissed first, so it is gone before any prompt that requestLocation brings up.
            dismiss();
            fragment.requestLocation();
        });
    }
}
