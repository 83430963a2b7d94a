/*
 * Handles reminder broadcasts. onReceive separates boot, package-replace and clock events from
 * reminder actions, wraps either kind in a task and runs it on the shared store executor. handle
 * builds and posts one reminder's notification. The notification's snooze and dismiss buttons send
 * broadcasts back to this receiver, or open SnoozeActivity when there are several snooze choices,
 * so the same id travels from the notification to the action and back. Every PendingIntent for one
 * reminder shares the request code nid and the reminder's data URI.
 */
package com.caltavel.dispatcherstrong

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.net.Uri
import androidx.core.app.NotificationManagerCompat
import app.dispatch.EncryptedStore
import app.dispatch.PasteAction
import app.dispatch.ReminderActionTask
import app.dispatch.ReminderScheduler

/** Reminder alarms, the notification's snooze and dismiss, and the system events that re-arm. */
class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // goAsync lets the broadcast stay open after onReceive returns; its PendingResult goes to
        // the task because the work runs on the executor and not here.
        val pending = goAsync()
        val task: Function0<*> = when (action) {
            Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED,
            Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED -> PasteAction(context, action, pending, 1)
            else -> ReminderActionTask(action, context, intent.getStringExtra("id") ?: "",
                intent.getIntExtra("minutes", 0), this, intent.getIntExtra("snooze", 0), pending)
        }
        EncryptedStore.executor.execute { task.invoke() }
    }

    companion object {
        /** Shows the kept reminder's notification; an unknown id shows nothing. */
        @JvmStatic
        fun handle(receiver: ReminderReceiver, ctx: Context, id: String, snooze: Int) {
            val r = ReminderScheduler.find(ctx, id) ?: return
            val nm = NotificationManagerCompat.from(ctx)
            // Any one of the three silent settings moves the reminder to the low-importance
            // channel with its sound cleared.
            val silent = r.sound == "none" || r.sound == "silent" || r.alertStyle == "silent"
            val channelId = if (silent) "reminders.silent" else "reminders"
            val channel = NotificationChannel(channelId, if (silent) "Silent reminders" else "Reminders",
                if (silent) NotificationManager.IMPORTANCE_LOW else NotificationManager.IMPORTANCE_DEFAULT)
            if (silent) channel.setSound(null, null)
            // Creating a channel that already exists is allowed on every call, but the platform
            // keeps the importance and sound the channel was first created with.
            nm.createNotificationChannel(channel)
            // Clearing the sign bit keeps the id non-negative; for example, a hash of -5 gives
            // 2147483643. The same value serves as the notification id and as every request code
            // below.
            val nid = id.hashCode() and 0x7fffffff
            // Data per reminder keeps each reminder's PendingIntents apart.
            val data = Uri.fromParts("reminder", id, null)
            val icon = Icon.createWithResource(ctx, android.R.drawable.ic_popup_reminder)
            val open = Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val b = Notification.Builder(ctx, channelId)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(r.title)
                .setContentText(r.notes)
                .setStyle(Notification.BigTextStyle().bigText(r.notes))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(ctx, nid, open, PendingIntent.FLAG_IMMUTABLE))
            // A reminder hidden from the lock screen is SECRET. A non-blank lockTitle makes the
            // notification PRIVATE and shows only that title when locked. Otherwise the full
            // content is PUBLIC.
            when {
                !r.showOnLockScreen -> b.setVisibility(Notification.VISIBILITY_SECRET)
                r.lockTitle.isNotBlank() -> b.setVisibility(Notification.VISIBILITY_PRIVATE).setPublicVersion(
                    Notification.Builder(ctx, channelId).setSmallIcon(android.R.drawable.ic_popup_reminder)
                        .setContentTitle(r.lockTitle).build())
                else -> b.setVisibility(Notification.VISIBILITY_PUBLIC)
            }
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, so a
            // changed minutes value replaces the old one.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            val choices = r.snoozeChoices
            // One choice snoozes straight from the button, several choices open the chooser
            // dialog, and an empty list leaves only Dismiss.
            if (choices.size == 1) {
                val minutes = (choices[0] as Number).toInt()
                val i = Intent("com.caltavel.dispatcherstrong.action.SNOOZE", data, ctx, ReminderReceiver::class.java)
                    .putExtra("id", id).putExtra("minutes", minutes)
                b.addAction(Notification.Action.Builder(icon, "Snooze $minutes min",
                    PendingIntent.getBroadcast(ctx, nid, i, flags)).build())
            } else if (choices.size > 1) {
                val i = Intent(ctx, SnoozeActivity::class.java).setData(data).putExtra("id", id)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                b.addAction(Notification.Action.Builder(icon, "Snooze",
                    PendingIntent.getActivity(ctx, nid, i, flags)).build())
            }
            val dismiss = Intent("com.caltavel.dispatcherstrong.action.DISMISS", data, ctx, ReminderReceiver::class.java)
                .putExtra("id", id)
            b.addAction(Notification.Action.Builder(icon, "Dismiss",
                PendingIntent.getBroadcast(ctx, nid, dismiss, flags)).build())
            nm.notify(nid, b.build())
        }
    }
}
