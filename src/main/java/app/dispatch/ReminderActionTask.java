/*
 * Carries out one notification action for a reminder. The snooze action goes to
 * ReminderScheduler.snooze with minutes, and the dismiss action cancels the posted notification.
 * Any other action is passed to ReminderReceiver.handle with snoozeMinutes, followed by
 * ReminderScheduler.reschedule when snoozeMinutes is 0. The broadcast's PendingResult is finished
 * on every path, including when a step throws.
 */
package app.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.caltavel.dispatcherstrong.ReminderReceiver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ReminderActionTask extends Lambda implements Function0 {
    public ReminderActionTask(String action, Context context, String notificationId, int minutes, ReminderReceiver receiver, int snoozeMinutes, BroadcastReceiver.PendingResult pendingResult) {
        super(0);
        this.action = action;
        this.context = context;
        this.notificationId = notificationId;
        this.minutes = minutes;
        this.receiver = receiver;
        this.snoozeMinutes = snoozeMinutes;
        this.pendingResult = pendingResult;
    }

    public final String action;
    public final Context context;
    public final String notificationId;
    public final int minutes;
    public final ReminderReceiver receiver;
    public final int snoozeMinutes;
    public final BroadcastReceiver.PendingResult pendingResult;

    @Override
    public final Object invoke() {
        try {
            if (Intrinsics.areEqual(action, "com.caltavel.dispatcherstrong.action.SNOOZE")) {
                ReminderScheduler.snooze(context, notificationId, minutes);
            } else if (Intrinsics.areEqual(action, "com.caltavel.dispatcherstrong.action.DISMISS")) {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // The notification id is derived from the reminder id
                int id = notificationId.hashCode() & 0x7fffffff;
                notificationManager.cancel(null, id);
            } else {
                ReminderReceiver.handle(receiver, context, notificationId, snoozeMinutes);
                // Only a snoozeMinutes of exactly 0 triggers the follow-up reschedule; any other
                // value skips it.
                if (snoozeMinutes == 0) {
                    ReminderScheduler.reschedule(context, notificationId);
                }
            }
            return Unit.INSTANCE;
        } finally {
            // Finishing the PendingResult tells Android that the asynchronous receiver work is
            // done. Without it, the broadcast would stay open until the system times it out.
            pendingResult.finish();
        }
    }
}
