// A small stand-in for AndroidX Fragment's FragmentManager, with only the members
// app.dispatch.BackPressHandler uses, written from that caller.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.HashMap;

import app.dispatch.BackPressHandler;

/**
 * Back stack, active fragments and the back callback; no pending-transaction queue.
 */
public final class FragmentManager {
    /** Active fragments by key. */
    public static final class Store {
        public final HashMap<String, Object> b = new HashMap<>();
    }

    /** Runs the fallback back action when no callback takes the press. */
    public static final class Dispatcher {
        public final Runnable fallback;

        public Dispatcher(Runnable fallback) {
            this.fallback = fallback;
        }

        public void c() {
            this.fallback.run();
        }
    }

    public final Store c = new Store();
    public final Dispatcher f;
    // The back callback, enabled while the back stack is non-empty.
    public final BackPressHandler g = new BackPressHandler(this);
    // Records and pop flags being executed.
    public final ArrayList<BackStackRecord> B = new ArrayList<>();
    public final ArrayList<Boolean> C = new ArrayList<>();
    // The back stack, top last.
    public final ArrayList<BackStackRecord> d_2 = new ArrayList<>();
    // True while records are executing.
    public boolean b;

    public FragmentManager(Runnable fallback) {
        this.f = new Dispatcher(fallback);
    }

    /** Executes pending actions (none are queued here), then updates the back callback. */
    public void f(boolean allowStateLoss) {
        e(allowStateLoss);
        k();
    }

    /** No state is saved here, so allowStateLoss changes nothing. */
    public void e(boolean allowStateLoss) {
        if (this.b) {
            throw new IllegalStateException("FragmentManager is already executing transactions");
        }
    }

    /** A popped record sets the keys it added to null in the active map; others add theirs. */
    public void j(ArrayList<BackStackRecord> records, ArrayList<Boolean> isPop) {
        for (int i = 0; i < records.size(); i++) {
            BackStackRecord record = records.get(i);
            if (isPop.get(i)) {
                for (String key : record.added.keySet()) {
                    this.c.b.replace(key, null);
                }
            } else {
                this.c.b.putAll(record.added);
            }
        }
    }

    /** Ends an execution pass. */
    public void a() {
        this.b = false;
        this.C.clear();
        this.B.clear();
    }

    public void k() {
        this.g.enabled = !this.d_2.isEmpty();
    }
}
