/*
 * Turns a tap on a snooze dialog item into a snooze: the tapped index picks a minute count,
 * ReminderScheduler snoozes the reminder id, and the activity closes.
 */
package app.dispatch;

import android.content.DialogInterface;

import com.caltavel.dispatcherstrong.SnoozeActivity;

import java.util.List;

public final class SnoozeChoiceListener implements DialogInterface.OnClickListener {
    public SnoozeChoiceListener(SnoozeActivity snoozeActivity, String id, List choices) {
        this.activity = snoozeActivity;
        this.id = id;
        this.choices = choices;
    }

    public final SnoozeActivity activity;
    public final String id;
    public final List choices;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // choices must match the order of the dialog items; tapping index 2 of [5, 10, 30] snoozes
        // for 30 minutes.
        int minutes = ((Number) choices.get(which)).intValue();
        ReminderScheduler.snooze(activity, id, minutes);
        activity.finish();
    }
}
