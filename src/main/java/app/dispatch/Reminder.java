/*
 * Immutable reminder record holding text fields, lock-screen settings, a list of occurrences, lead
 * minutes, a repeat flag and a list of snooze choices. equals, hashCode and toString cover all
 * eleven fields. toJson writes the same eleven fields under keys equal to the field names, turning
 * both lists into JSON arrays. JSON failures leave toJson without a checked exception by going
 * through sneakyThrow.
 */
package app.dispatch;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class Reminder {
    public final String id;
    public final String title;
    public final String notes;
    public final String alertStyle;
    public final String sound;
    public final boolean showOnLockScreen;
    public final String lockTitle;
    public final List occurrences;
    public final int leadMinutes;
    public final boolean repeats;
    public final List snoozeChoices;

    public Reminder(String id, String title, String notes, String alertStyle, String sound, boolean showOnLockScreen, String lockTitle, List occurrences, int leadMinutes, boolean repeats, List snoozeChoices) {
        this.id = id;
        this.title = title;
        this.notes = notes;
        this.alertStyle = alertStyle;
        this.sound = sound;
        this.showOnLockScreen = showOnLockScreen;
        this.lockTitle = lockTitle;
        this.occurrences = occurrences;
        this.leadMinutes = leadMinutes;
        this.repeats = repeats;
        this.snoozeChoices = snoozeChoices;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Reminder)) {
            return false;
        }
        Reminder reminder = (Reminder) obj;
        // Both lists compare with List.equals, so the same snooze choices in a different order
        // make two reminders unequal. Null fields compare safely here through Intrinsics.areEqual.
        return Intrinsics.areEqual(this.id, reminder.id) && Intrinsics.areEqual(this.title, reminder.title) && Intrinsics.areEqual(this.notes, reminder.notes) && Intrinsics.areEqual(this.alertStyle, reminder.alertStyle) && Intrinsics.areEqual(this.sound, reminder.sound) && this.showOnLockScreen == reminder.showOnLockScreen && Intrinsics.areEqual(this.lockTitle, reminder.lockTitle) && Intrinsics.areEqual(this.occurrences, reminder.occurrences) && this.leadMinutes == reminder.leadMinutes && this.repeats == reminder.repeats && Intrinsics.areEqual(this.snoozeChoices, reminder.snoozeChoices);
    }

    public final int hashCode() {
        // Every string and list field is dereferenced, so hashing a reminder that has any of them
        // null throws NullPointerException.
        return this.snoozeChoices.hashCode() + ((Boolean.hashCode(this.repeats) + ((Integer.hashCode(this.leadMinutes) + ((this.occurrences.hashCode() + ((this.lockTitle.hashCode() + ((Boolean.hashCode(this.showOnLockScreen) + ((this.sound.hashCode() + ((this.alertStyle.hashCode() + ((this.notes.hashCode() + ((this.title.hashCode() + (this.id.hashCode() * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "Reminder(id=" + this.id + ", title=" + this.title + ", notes=" + this.notes + ", alertStyle=" + this.alertStyle + ", sound=" + this.sound + ", showOnLockScreen=" + this.showOnLockScreen + ", lockTitle=" + this.lockTitle + ", occurrences=" + this.occurrences + ", leadMinutes=" + this.leadMinutes + ", repeats=" + this.repeats + ", snoozeChoices=" + this.snoozeChoices + ")";
    }

    public final String toJson() {
        try {
            JSONObject json = new JSONObject();
            // org.json drops a key whose put value is null, so a null string field is simply
            // missing from the output.
            json.put("id", this.id);
            json.put("title", this.title);
            json.put("notes", this.notes);
            json.put("alertStyle", this.alertStyle);
            json.put("sound", this.sound);
            json.put("showOnLockScreen", this.showOnLockScreen);
            json.put("lockTitle", this.lockTitle);
            // The list becomes a JSON array of its elements instead of the list's toString text.
            json.put("occurrences", new JSONArray(this.occurrences));
            json.put("leadMinutes", this.leadMinutes);
            json.put("repeats", this.repeats);
            json.put("snoozeChoices", new JSONArray(this.snoozeChoices));
            return json.toString();
        } catch (Throwable th) {
            // JSONException propagates unchecked
            throw sneakyThrow(th);
        }
    }

    /**
     * Erasure makes the cast to T a no-op at run time, and the caller's inferred T counts as
     * unchecked. As a result, any Throwable, checked or not, leaves unchanged without a throws
     * clause. The RuntimeException return type lets the caller write throw sneakyThrow(th), which
     * tells the compiler that the catch block ends there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // This line always throws, so the method never returns a value.
        throw (T) thrown;
    }
}
