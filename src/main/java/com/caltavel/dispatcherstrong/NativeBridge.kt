package com.caltavel.dispatcherstrong

import android.app.AlarmManager
import android.content.Context
import android.os.Build
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import app.common.Entitlements
import app.dispatch.ActionRunnable
import app.dispatch.ActivityAction
import app.dispatch.BridgeHost
import app.dispatch.EncryptedStore
import app.dispatch.ReminderPresets
import app.dispatch.ReminderScheduler
import app.dispatch.SchedulerTask
import app.dispatch.UiFileAction
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class NativeBridge(private val ctx: Context, private val host: BridgeHost) {

    companion object {
        const val NAME = "DispxNative"
        private const val TAG = "DispxBridge"
    }

    /**
     * Extract the reminder id from a reminder store key (a brand prefix followed
     * by "private.reminder." and the id), or null if the key is not a reminder key.
     * The id is everything after the prefix.
     */
    private fun reminderIdOf(key: String): String? {
        // The first brand whose prefix matches decides the id.
        for (brand in ReminderPresets.presetNames) {
            val prefix = brand + "private.reminder."
            if (key.startsWith(prefix)) return key.substring(prefix.length)
        }
        return null
    }

    /** Open the device mail client pre-filled with payload { to, subject, body }.
     *  Returns false if the payload can't be parsed or the host reports failure. */
    @JavascriptInterface
    fun composeEmail(payload: String?): Boolean {
        // A null payload returns false without logging.
        if (payload == null) return false
        return try {
            val o = JSONObject(payload)
            (host as MainActivity).openFeedbackEmail(o.optString("to"), o.optString("subject"), o.optString("body"))
        } catch (t: Throwable) {
            // Any failure, including malformed JSON, is logged and returned as false instead of
            // being thrown back to JS.
            Log.e(TAG, "composeEmail: bad payload", t); false
        }
    }

    /** Hand plain text to the host for copying; runs on the UI thread. */
    @JavascriptInterface
    fun copyText(text: String?) {
        val activity = host as MainActivity
        activity.runOnUiThread(ActionRunnable(activity, text ?: "", 3))
    }

    /**
     * Accepts only non-null values under protected keys, and refuses all writes once a flush has
     * failed. It also refuses when free space is below twice the in-memory store plus the new
     * entry. For example, with 1000 chars stored and a 50-char key and value, it needs (1000+50)*2
     * = 2100 bytes.
     */
    @JavascriptInterface
    fun storeWrite(key: String?, value: String?): Boolean {
        if (key == null || value == null) return false
        if (!EncryptedStore.isProtectedKey(key)) return false
        if (EncryptedStore.flushFailed) return false
        val sizeNeeded = key.length + value.length
        val target = EncryptedStore.primaryFile ?: EncryptedStore.keyFile
        val dir = target?.parentFile
        if (dir != null) {
            // Free space is re-read at most every 10 seconds.
            val now = System.currentTimeMillis()
            if (now - EncryptedStore.freeSpaceCheckedAt > 10_000L) {
                // If free space can't be read, it counts as unlimited, so the space check never
                // blocks the write.
                EncryptedStore.freeSpace = try { dir.usableSpace } catch (t: Throwable) { Long.MAX_VALUE }
                EncryptedStore.freeSpaceCheckedAt = now
            }
            var inMemSize = 0
            synchronized(EncryptedStore.lock) {
                // Sizes are char counts plus 4 per entry, not encoded bytes. The map is read under
                // the lock so concurrent writes can't change it mid-iteration.
                for ((k, v) in EncryptedStore.entries) inMemSize += k.length + v.length + 4
            }
            val freeEstimate = EncryptedStore.freeSpace
            val needed = (inMemSize + sizeNeeded) * 2L
            if (freeEstimate < needed) {
                Log.w("DispxStore", "refusing write: need ~$needed bytes, $freeEstimate free")
                EncryptedStore.lastError = "storage is full"
                return false
            }
        }
        synchronized(EncryptedStore.lock) {
            EncryptedStore.entries[key] = value
        }
        // While a flush is pending, later writes and removes schedule nothing and rely on the
        // flush already queued 300 ms out.
        if (!EncryptedStore.primaryFlushPending) {
            EncryptedStore.primaryFlushPending = true
            EncryptedStore.executor.schedule(
                SchedulerTask(0),
                300L, TimeUnit.MILLISECONDS
            )
        }
        return true
    }

    /** Remove a store entry, schedule a flush, and cancel the matching reminder if the key is a reminder key. */
    @JavascriptInterface
    fun storeRemove(key: String?) {
        if (key == null) return
        if (!EncryptedStore.isProtectedKey(key)) return
        synchronized(EncryptedStore.lock) {
            EncryptedStore.entries.remove(key)
        }
        if (!EncryptedStore.primaryFlushPending) {
            EncryptedStore.primaryFlushPending = true
            EncryptedStore.executor.schedule(
                SchedulerTask(0),
                300L, TimeUnit.MILLISECONDS
            )
        }
        // Removing a reminder key also cancels its alarm, so no reminder fires for a deleted
        // entry.
        val reminderId = reminderIdOf(key)
        if (reminderId != null) {
            (host as MainActivity).cancelReminder(reminderId)
        }
    }

    /** No-op. */
    @JavascriptInterface
    fun log(message: String?) {
    }

    /** Debug-only entitlement hook; release builds ignore it. */
    @JavascriptInterface
    fun debugApplyLicense(token: String): String {
        // The token is not read.
        return "release build: ignored"
    }

    /**
     * An empty JSON object means no entitlement data is exposed.
     */
    @JavascriptInterface
    fun debugEntitlement(): String {
        return "{}"
    }

    /** Debug-only: clear stored license proofs; release builds ignore it. */
    @JavascriptInterface
    fun debugClearLicense(): String =
        "release build: ignored"

    /** Debug-only: set the trial start date; release builds ignore it. */
    @JavascriptInterface
    fun debugAgeTrial(days: Int): String =
        "release build: ignored"

    @JavascriptInterface
    fun onShellReady() {
        val activity = host as MainActivity
        activity.runOnUiThread(ActivityAction(activity, 3))
    }

    /** Pass the new theme to the host on the UI thread; defaults to "dark". */
    @JavascriptInterface
    fun onThemeChanged(theme: String?) {
        val activity = host as MainActivity
        activity.runOnUiThread(ActionRunnable(activity, theme ?: "dark", 2))
    }

    @JavascriptInterface fun notificationPermission(): String =
        ReminderScheduler.notificationPermissionState(host as MainActivity)

    /** Jump to this app's notification settings.
     *  Routed through the UI thread to match requestExactAlarmPermission() below. */
    @JavascriptInterface fun openNotificationSettings() {
        val activity = host as MainActivity
        activity.runOnUiThread(ActivityAction(activity, 4))
    }

    /** Ask for notification permission. Routed through the UI thread —
     *  @JavascriptInterface methods run on a binder thread. */
    @JavascriptInterface fun requestNotificationPermission() {
        val activity = host as MainActivity
        activity.runOnUiThread(ActivityAction(activity, 5))
    }

    @JavascriptInterface fun exactAlarmPermission(): String {
        // Before Android 12 (API 31) exact alarms need no special access, so they are reported as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return "granted"
        val am = (host as MainActivity).getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return if (am.canScheduleExactAlarms()) "granted" else "notgranted"
    }

    @JavascriptInterface fun requestExactAlarmPermission() {
        // @JavascriptInterface methods run on a binder thread, not the UI thread.
        val activity = host as MainActivity
        activity.runOnUiThread(ActivityAction(activity, 0))
    }

    // ---- Subscription product mapping ----
    @JavascriptInterface fun productId(): String = Entitlements.getSelectedProduct()?.id ?: ""
    @JavascriptInterface fun productName(): String = Entitlements.getSelectedProduct()?.name ?: ""
    @JavascriptInterface fun productSwitchAvailable(): Boolean = "".isEmpty()

    /** Open the product picker. Routes through the UI thread like the other
     *  @JavascriptInterface methods. */
    @JavascriptInterface fun openProductPicker() {
        val activity = host as MainActivity
        activity.runOnUiThread(ActivityAction(activity, 1))
    }

    /**
     * Entry point used by the JS scheduler. Hands the JSON payload to the
     * host on the UI thread, since @JavascriptInterface methods run on a
     * binder thread.
     */
    @JavascriptInterface fun scheduleReminder(json: String?) {
        // Null or blank payloads are dropped without notifying JS.
        if (json.isNullOrBlank()) return
        val activity = host as MainActivity
        activity.runOnUiThread(ActionRunnable(activity, json, 6))
    }

    /** Replace the day-off reminders from the JSON payload, on the UI thread. */
    @JavascriptInterface fun setDayOffReminders(json: String?) {
        // Unlike scheduleReminder, an empty or blank payload is still passed on.
        if (json == null) return
        val activity = host as MainActivity
        activity.runOnUiThread(ActionRunnable(json, activity, 0))
    }

    /** Same as setDayOffReminders but for review reminders. */
    @JavascriptInterface fun setReviewReminders(json: String?) {
        if (json == null) return
        val activity = host as MainActivity
        activity.runOnUiThread(ActionRunnable(json, activity, 4))
    }

    /** Same as setDayOffReminders but for check-in reminders. */
    @JavascriptInterface fun setCheckinReminders(json: String?) {
        if (json == null) return
        val activity = host as MainActivity
        activity.runOnUiThread(ActionRunnable(json, activity, 5))
    }
    @JavascriptInterface fun cancelReminder(id: String?) {
        if (id.isNullOrBlank()) return
        (host as MainActivity).cancelReminder(id)
    }

    /**
     * Cancel every reminder the app currently has scheduled ("*" addresses all).
     */
    @JavascriptInterface fun cancelAllReminders() {
        (host as MainActivity).cancelReminder("*")
    }

    /**
     * Return the store's last recorded error. Reads a field only, so it is
     * safe to call from the @JavascriptInterface thread.
     */
    @JavascriptInterface fun storeLastError(): String? = EncryptedStore.lastError

    @JavascriptInterface fun storeClear() {
        // Every pending reminder is cancelled first, while the store still lists them, so none
        // fires against wiped data.
        (host as MainActivity).cancelReminder("*")
        // Both maps are cleared under one lock, so no reader sees one cleared and the other not.
        synchronized(EncryptedStore.lock) { EncryptedStore.entries.clear(); EncryptedStore.pendingEntries.clear() }
        // The task runs right away rather than after the 300 ms flush delay used by writes.
        EncryptedStore.executor.execute(SchedulerTask(0))
    }


    @JavascriptInterface fun appInfo(): String {
        return JSONObject().put("versionName", "1.2.2-fmd2026.10").toString()
    }

    // Export: decode the base64 payload and hand the bytes to the host's save
    // flow under a sanitized filename, on the UI thread.
    @JavascriptInterface fun saveFile(filename: String?, mimeType: String?, data: String?) {
        // A missing name or missing data drops the export silently.
        if (filename == null || filename.isBlank()) return
        if (data == null) return
        val bytes = try {
            // Invalid base64 throws here and is caught, so nothing reaches the host.
            Base64.decode(data, Base64.DEFAULT)
        } catch (t: Throwable) {
            Log.e(TAG, "export decode failed", t)
            return
        }
        val safe = sanitize(filename)
        val activity = host as MainActivity
        activity.runOnUiThread(UiFileAction(activity, safe, bytes, 0))
    }

    /** Keep only the last path segment and replace characters outside [A-Za-z0-9._-] with '_'. */
    private fun sanitize(name: String): String {
        // Both separator kinds are stripped. For example, "../a/b\\c d.csv" becomes "c d.csv" and
        // then "c_d.csv".
        val noSlash = name.substringAfterLast('/')
        val noBack  = noSlash.substringAfterLast('\\')
        val safe    = noBack.replace(Regex("[^A-Za-z0-9._-]"), "_")
        // Replacement never yields blank text, so the fallback applies only to an empty segment,
        // such as from "reports/".
        return if (safe.isBlank()) "dispatcher_strong_export" else safe
    }

    // Print the rendered HTML document on the UI thread. Falls back to the
    // brand name as job name when none (or a blank one) is given.
    @JavascriptInterface fun printHtml(html: String?, brandName: String?) {
        // Null or empty HTML is ignored, but whitespace-only HTML is still printed.
        if (html.isNullOrEmpty()) return
        val jobName = brandName?.takeIf { it.isNotBlank() } ?: ReminderPresets.getBrandName()
        val activity = host as MainActivity
        activity.runOnUiThread(UiFileAction(activity, html, jobName, 1))
    }

}
