/*
 * Finishes the snooze activity when its dialog is cancelled, for example by the back button, so
 * leaving the dialog this way schedules nothing.
 */
package app.dispatch;

import android.content.DialogInterface;

import com.caltavel.dispatcherstrong.SnoozeActivity;

public final class SnoozeCancelListener implements DialogInterface.OnCancelListener {
    public SnoozeCancelListener(SnoozeActivity snoozeActivity) {
        this.activity = snoozeActivity;
    }

    public final SnoozeActivity activity;

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
