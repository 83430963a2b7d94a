package app.dispatch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.caltavel.dispatcherstrong.ReminderReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arms reminder alarms with AlarmManager. Each reminder is kept in the store as toJson() under
 * "reminder." + id so it can be shown and re-armed; each set's ids are kept under "reminders." + set.
 */
public final class ReminderScheduler {
    static final String TAG = "DispxReminders";

    private ReminderScheduler() {
    }

    public static String notificationPermissionState(Context ctx) {
        return Build.VERSION.SDK_INT < 33 || ctx.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED ? "granted" : "notgranted";
    }

    /** Reads the JSON of Reminder.toJson(); missing fields are "", false, 0 or empty. */
    public static Reminder parse(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        JSONArray occ = o.optJSONArray("occurrences");
        JSONArray snz = o.optJSONArray("snoozeChoices");
        List<Long> occurrences = new ArrayList<>();
        for (int i = 0; occ != null && i < occ.length(); i++) {
            occurrences.add(occ.getLong(i));
        }
        List<Integer> snoozeChoices = new ArrayList<>();
        for (int i = 0; snz != null && i < snz.length(); i++) {
            snoozeChoices.add(snz.getInt(i));
        }
        return new Reminder(o.optString("id"), o.optString("title"), o.optString("notes"), o.optString("alertStyle"), o.optString("sound"), o.optBoolean("showOnLockScreen"), o.optString("lockTitle"), occurrences, o.optInt("leadMinutes"), o.optBoolean("repeats"), snoozeChoices);
    }

    public static void schedule(Context ctx, String json) {
        EncryptedStore.start(ctx);
        try {
            keep(ctx, parse(json));
        } catch (JSONException e) {
            Log.w(TAG, "schedule: bad reminder", e);
            return;
        }
        EncryptedStore.flush();
    }

    /** Replaces the reminders of one set; empty or blank json clears it. Bad JSON changes nothing. */
    public static void replaceSet(Context ctx, String set, String json) {
        EncryptedStore.start(ctx);
        try {
            // Everything is parsed before anything changes.
            JSONArray arr = new JSONArray(json.trim().isEmpty() ? "[]" : json);
            List<Reminder> list = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                list.add(parse(arr.getJSONObject(i).toString()));
            }
            String old = EncryptedStore.get("reminders." + set);
            JSONArray oldIds = new JSONArray(old == null ? "[]" : old);
            for (int i = 0; i < oldIds.length(); i++) {
                drop(ctx, oldIds.getString(i));
            }
            JSONArray ids = new JSONArray();
            for (Reminder r : list) {
                keep(ctx, r);
                ids.put(r.id);
            }
            EncryptedStore.put("reminders." + set, ids.toString());
        } catch (JSONException e) {
            Log.w(TAG, "replaceSet " + set + ": bad reminders", e);
            return;
        }
        EncryptedStore.flush();
    }

    /** Cancels the alarms of one reminder and forgets it; "*" does so for every kept reminder. */
    public static void cancel(Context ctx, String id) {
        EncryptedStore.start(ctx);
        if (id.equals("*")) {
            for (String k : keptIds()) {
                drop(ctx, k);
            }
        } else {
            drop(ctx, id);
        }
        EncryptedStore.flush();
    }

    /** Arms every kept reminder again, after boot, an update or a clock change. */
    public static void rearmAll(Context ctx, String action) {
        EncryptedStore.start(ctx);
        List<String> ids = keptIds();
        Log.i(TAG, "rearming " + ids.size() + " reminders after " + action);
        for (String id : ids) {
            Reminder r = find(ctx, id);
            if (r != null) {
                arm(ctx, r);
            }
        }
    }

    /** Hides the notification and fires the reminder again in minutes, beside its own alarm. */
    public static void snooze(Context ctx, String id, int minutes) {
        EncryptedStore.start(ctx);
        NotificationManagerCompat.from(ctx).cancel(null, id.hashCode() & 0x7fffffff);
        set(ctx, System.currentTimeMillis() + minutes * 60000L, alarm(ctx, "snooze", id, minutes));
    }

    /** After a firing: a repeating reminder gets its next occurrence; others stay kept, unarmed. */
    public static void reschedule(Context ctx, String id) {
        Reminder r = find(ctx, id);
        if (r != null && r.repeats) {
            arm(ctx, r);
        }
    }

    /** The kept reminder, or null. */
    public static Reminder find(Context ctx, String id) {
        EncryptedStore.start(ctx);
        String json = EncryptedStore.get("reminder." + id);
        try {
            return json == null ? null : parse(json);
        } catch (JSONException e) {
            return null;
        }
    }

    static void keep(Context ctx, Reminder r) {
        EncryptedStore.put("reminder." + r.id, r.toJson());
        arm(ctx, r);
    }

    /** Arms the earliest occurrence whose lead time is still ahead; none cancels the alarm. */
    static void arm(Context ctx, Reminder r) {
        long now = System.currentTimeMillis();
        long at = Long.MAX_VALUE;
        for (Object o : r.occurrences) {
            long t = ((Number) o).longValue() - r.leadMinutes * 60000L;
            if (t > now && t < at) {
                at = t;
            }
        }
        PendingIntent pi = alarm(ctx, "reminder", r.id, 0);
        if (at == Long.MAX_VALUE) {
            ctx.getSystemService(AlarmManager.class).cancel(pi);
        } else {
            set(ctx, at, pi);
        }
    }

    static void drop(Context ctx, String id) {
        AlarmManager am = ctx.getSystemService(AlarmManager.class);
        for (String scheme : new String[]{"reminder", "snooze"}) {
            PendingIntent pi = alarm(ctx, scheme, id, 0);
            am.cancel(pi);
            pi.cancel();
        }
        EncryptedStore.remove("reminder." + id);
    }

    static List<String> keptIds() {
        List<String> ids = new ArrayList<>();
        synchronized (EncryptedStore.lock) {
            for (String k : EncryptedStore.entries.keySet()) {
                if (k.startsWith("reminder.")) {
                    ids.add(k.substring(9));
                }
            }
        }
        return ids;
    }

    /** The FIRE broadcast; its data (scheme per alarm kind, then id) keeps each alarm apart. */
    static PendingIntent alarm(Context ctx, String scheme, String id, int snooze) {
        Intent intent = new Intent("com.caltavel.dispatcherstrong.action.FIRE", Uri.fromParts(scheme, id, null), ctx, ReminderReceiver.class).putExtra("id", id).putExtra("snooze", snooze);
        return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // Exact when allowed.
    static void set(Context ctx, long at, PendingIntent pi) {
        AlarmManager am = ctx.getSystemService(AlarmManager.class);
        if (Build.VERSION.SDK_INT < 31 || am.canScheduleExactAlarms()) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
        }
    }
}
