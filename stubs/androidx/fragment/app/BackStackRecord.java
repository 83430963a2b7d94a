// A small stand-in for AndroidX Fragment's BackStackRecord, with only what
// app.dispatch.BackPressHandler needs through FragmentManager, written from that caller.
package androidx.fragment.app;

import java.util.Map;

/**
 * One back-stack entry: the fragments it added, by key.
 */
public final class BackStackRecord {
    public final Map<String, Object> added;

    /**
     * AndroidX builds records from a FragmentManager instead.
     */
    public BackStackRecord(Map<String, Object> added) {
        this.added = added;
    }
}
