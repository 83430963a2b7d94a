/*
 * Shows a reminder's snooze minutes as a list dialog and hands a tap or a cancel to listeners; an
 * id with no kept reminder finishes the activity at once.
 */
package com.caltavel.dispatcherstrong

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import app.dispatch.EncryptedStore
import app.dispatch.ReminderScheduler
import app.dispatch.SnoozeCancelListener
import app.dispatch.SnoozeChoiceListener

/** The dialog of a reminder's snooze choices, opened from its notification. */
class SnoozeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The store is started before find looks up the reminder.
        EncryptedStore.start(this)
        val id = intent.getStringExtra("id") ?: ""
        val reminder = ReminderScheduler.find(this, id)
        if (reminder == null) {
            finish()
            return
        }
        AlertDialog.Builder(this)
            .setTitle(reminder.title)
            .setItems(reminder.snoozeChoices.map { "$it minutes" }.toTypedArray(),
                SnoozeChoiceListener(this, id, reminder.snoozeChoices))
            .setOnCancelListener(SnoozeCancelListener(this))
            .show()
    }
}
