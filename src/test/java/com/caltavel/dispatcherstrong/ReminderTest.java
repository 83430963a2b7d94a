/*
 * Robolectric tests for reminders scheduled through NativeBridge: JSON reminders become
 * AlarmManager alarms, and firing an alarm posts a notification whose actions snooze or dismiss.
 * SnoozeActivity, boot re-arming by ReminderReceiver and the permission queries are checked
 * against Robolectric shadows. r builds a reminder's JSON, alarms lists every alarm as
 * data@minutes-from-now, alarm finds one alarm by its intent data, and fire triggers an alarm and
 * then runs settle so the work it posts completes. now is taken once in setUp, so the offsets
 * alarms() prints are measured from the same instant the reminder times were built from.
 */
package com.caltavel.dispatcherstrong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    static final String P = "android.permission.POST_NOTIFICATIONS";
    /**
     * A minute and an hour in milliseconds; alarms() divides offsets by M.
     */
    static final long M = 60000, H = 60 * M;
    Application app;
    MainActivity act;
    NativeBridge b;
    AlarmManager al;
    ShadowAlarmManager am;
    ShadowNotificationManager nm;
    /**
     * Taken after setup; both the occurrence times and the offsets that alarms() prints are
     * computed from it.
     */
    long now;

    @Before
    public void setUp() {
        Fresh.reset();
        app = RuntimeEnvironment.getApplication();
        act = Fresh.start(0);
        b = new NativeBridge(act, act);
        am = shadowOf(al = app.getSystemService(AlarmManager.class));
        nm = shadowOf(app.getSystemService(NotificationManager.class));
        now = System.currentTimeMillis();
    }

    /**
     * Builds one reminder with a fixed 10-minute lead; occ are epoch milliseconds and snz is the
     * text inside the snoozeChoices array, such as "5,15".
     */
    String r(String id, boolean rep, String snz, long... occ) {
        return "{\"id\":\"" + id + "\",\"title\":\"T" + id + "\",\"notes\":\"N" + id + "\",\"occurrences\":" + Arrays.toString(occ)
                + ",\"leadMinutes\":10,\"repeats\":" + rep + ",\"snoozeChoices\":[" + snz + "]}";
    }

    List<String> alarms() {
        List<String> l = new ArrayList<>();
        // The offset is floored to whole minutes: an occurrence one hour out with a 10-minute lead
        // prints as reminder:a@50.
        for (ScheduledAlarm a : am.getScheduledAlarms()) l.add(shadowOf(a.operation).getSavedIntent().getData() + "@" + (a.getTriggerAtMs() - now) / M);
        // Sorted so the assertions do not depend on the order of the shadow's list.
        l.sort(null);
        return l;
    }

    ScheduledAlarm alarm(String data) {
        // Compares the full data string, so reminder:a and snooze:a are different alarms; gives
        // null when none matches.
        for (ScheduledAlarm a : am.getScheduledAlarms()) if (data.equals("" + shadowOf(a.operation).getSavedIntent().getData())) return a;
        return null;
    }

    void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Fresh.drain(0);
    }

    Notification fire(String data) throws Exception {
        am.fireAlarm(alarm(data));
        settle();
        // The expected notification id is the hash of the part after the colon, masked to be
        // non-negative, so reminder:a and snooze:a share the same id.
        return nm.getNotification(data.split(":")[1].hashCode() & 0x7fffffff);
    }

    @Test // armed lead minutes before the first occurrence, exact only when allowed; bad JSON ignored
    public void scheduleReminder() {
        b.scheduleReminder(r("a", false, "", now + H, now + 2 * H));
        assertEquals(List.of("reminder:a@50"), alarms());
        // The test expects a window length of -1 while exact alarms are not allowed and 0 once
        // they are.
        assertEquals(-1, alarm("reminder:a").getWindowLengthMs());
        // Malformed JSON must leave the alarm that is already armed as it was.
        b.scheduleReminder("{not json");
        assertEquals(List.of("reminder:a@50"), alarms());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        b.scheduleReminder(r("a", false, "", now + H));
        assertEquals(0, alarm("reminder:a").getWindowLengthMs());
    }

    @Test // a check-in set replaces the previous one and leaves the day-off set alone
    public void checkinSet() {
        // The day-off set is armed first so the test can see that the check-in calls leave it
        // alone.
        b.setDayOffReminders("[" + r("d", false, "", now + H) + "]");
        b.setCheckinReminders("[" + r("a", false, "", now + H) + "," + r("b", false, "", now + 2 * H) + "]");
        assertEquals(List.of("reminder:a@50", "reminder:b@110", "reminder:d@50"), alarms());
        // Leaving a out drops its alarm; b keeps its offset of 110, which is 2 h minus the
        // 10-minute lead.
        b.setCheckinReminders("[" + r("b", false, "", now + 2 * H) + "]");
        assertEquals(List.of("reminder:b@110", "reminder:d@50"), alarms());
        // An empty string is expected to act as an empty set and clear every check-in alarm.
        b.setCheckinReminders("");
        assertEquals(List.of("reminder:d@50"), alarms());
    }

    @Test // the alarm posts the notification; repeating -> next occurrence armed, one-off -> nothing
    public void alarmFires() throws Exception {
        // a's first occurrence is 5 minutes out, so its 10-minute lead puts the trigger in the
        // past; it is fired by hand below.
        b.scheduleReminder(r("a", true, "", now + 5 * M, now + 2 * H));
        b.scheduleReminder(r("b", false, "", now + H, now + 2 * H));
        Notification n = fire("reminder:a");
        assertEquals("Ta", "" + n.extras.get(Notification.EXTRA_TITLE));
        assertEquals("Na", "" + n.extras.get(Notification.EXTRA_TEXT));
        // A repeating reminder moves to its next occurrence after it fires: 2 h minus 10 min gives
        // 110.
        assertEquals(List.of("reminder:a@110", "reminder:b@50"), alarms());
        assertEquals("Tb", "" + fire("reminder:b").extras.get(Notification.EXTRA_TITLE));
        // b is a one-off, so after it fires only a's alarm remains.
        assertEquals(List.of("reminder:a@110"), alarms());
    }

    @Test // one choice: SNOOZE arms minutes later and its firing re-arms nothing; DISMISS clears
    public void snoozeAndDismiss() throws Exception {
        // With a single snooze choice of 7, action 0 snoozes directly and action 1 dismisses.
        b.scheduleReminder(r("a", true, "7", now + 2 * H));
        Notification n = fire("reminder:a");
        // Snoozing must clear the notification and add snooze:a 7 minutes out, while the repeating
        // reminder stays at 110.
        n.actions[0].actionIntent.send();
        settle();
        assertNull(nm.getNotification("a".hashCode()));
        assertEquals(List.of("reminder:a@110", "snooze:a@7"), alarms());
        // The reminder's alarm is cancelled by hand so that the later empty check only covers what
        // the snooze firing arms.
        al.cancel(alarm("reminder:a").operation);
        n = fire("snooze:a");
        assertNotNull(n);
        assertTrue(alarms().isEmpty());
        n.actions[1].actionIntent.send();
        settle();
        assertTrue(nm.getAllNotifications().isEmpty());
    }

    @Test // several choices: SnoozeActivity lists them; a pick snoozes and finishes, cancel only finishes
    public void snoozeActivity() throws Exception {
        b.scheduleReminder(r("a", false, "5,15", now + 2 * H));
        // With two choices, action 0 opens SnoozeActivity; its saved intent is reused to launch
        // the activity twice.
        Intent i = shadowOf(fire("reminder:a").actions[0].actionIntent).getSavedIntent();
        ActivityController<SnoozeActivity> c = Robolectric.buildActivity(SnoozeActivity.class, i).setup();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[5 minutes, 15 minutes]", Arrays.toString(shadowOf(d).getItems()));
        // Cancelling the dialog must finish the activity without arming any snooze.
        d.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
        assertTrue(alarms().isEmpty());
        c = Robolectric.buildActivity(SnoozeActivity.class, i).setup();
        // Item 1 is the 15-minute choice, so it arms snooze:a@15.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(c.get().isFinishing());
        assertEquals(List.of("snooze:a@15"), alarms());
    }

    @Test // after boot every kept reminder is armed again from the saved store
    public void boot() throws Exception {
        b.setCheckinReminders("[" + r("a", false, "", now + H) + "," + r("b", false, "", now + 2 * H) + "]");
        // Every alarm is cancelled so that the boot broadcast, reading the saved reminders, is the
        // only way they can come back.
        am.getScheduledAlarms().forEach(x -> al.cancel(x.operation));
        Fresh.reset();
        // Naming the receiver class makes the broadcast go straight to ReminderReceiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, ReminderReceiver.class));
        settle();
        assertEquals(List.of("reminder:a@50", "reminder:b@110"), alarms());
    }

    @Test // cancelling one, or all, leaves none of their alarms behind
    public void cancel() throws Exception {
        b.setCheckinReminders("[" + r("a", true, "1", now + H) + "," + r("b", false, "", now + 2 * H) + "]");
        b.scheduleReminder(r("c", false, "", now + H));
        // After the snooze, four alarms are expected; cancelling a must remove every one of a's
        // alarms and leave only b and c.
        fire("reminder:a").actions[0].actionIntent.send();
        settle();
        assertEquals(4, alarms().size());
        b.cancelReminder("a");
        assertEquals(List.of("reminder:b@110", "reminder:c@50"), alarms());
        b.cancelAllReminders();
        assertTrue(alarms().isEmpty());
    }

    @Test // permission states follow the host; the request calls open the matching screens
    public void permissions() {
        // The permission state comes from the shadow application, so denying or granting it
        // changes what the bridge reports.
        shadowOf(app).denyPermissions(P);
        assertEquals("notgranted", b.notificationPermission());
        shadowOf(app).grantPermissions(P);
        assertEquals("granted", b.notificationPermission());
        // Exact-alarm access is reported on its own and starts as not granted here.
        assertEquals("notgranted", b.exactAlarmPermission());
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertEquals("granted", b.exactAlarmPermission());
        b.requestNotificationPermission();
        // The runtime request goes through the activity, which records the permissions it asked
        // for.
        assertArrayEquals(new String[]{P}, shadowOf(act).getLastRequestedPermission().requestedPermissions);
        b.openNotificationSettings();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, i.getAction());
        assertEquals(app.getPackageName(), i.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        b.requestExactAlarmPermission();
        i = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, i.getAction());
        // The exact-alarm settings screen is scoped to this app through a package: URI.
        assertEquals("package:" + app.getPackageName(), i.getDataString());
    }
}
