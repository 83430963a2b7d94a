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
    public static final class FragmentStore {
        public final HashMap<String, Object> active = new HashMap<>();
    }

    /** Runs the fallback back action when no callback takes the press. */
    public static final class Dispatcher {
        public final Runnable fallback;

        public Dispatcher(Runnable fallback) {
            this.fallback = fallback;
        }

        /**
         * Always runs the fallback, whereas AndroidX's OnBackPressedDispatcher first offers the
         * press to the newest enabled callback.
         */
        public void onBackPressed() {
            this.fallback.run();
        }
    }

    public final FragmentStore fragmentStore = new FragmentStore();
    public final Dispatcher onBackPressedDispatcher;
    // The back callback, enabled while the back stack is non-empty.
    public final BackPressHandler onBackPressedCallback = new BackPressHandler(this);
    // Records and pop flags being executed.
    public final ArrayList<BackStackRecord> tmpRecords = new ArrayList<>();
    public final ArrayList<Boolean> tmpIsPop = new ArrayList<>();
    // The back stack, top last.
    public final ArrayList<BackStackRecord> backStack = new ArrayList<>();
    // True while records are executing.
    public boolean executingActions;

    public FragmentManager(Runnable fallback) {
        this.onBackPressedDispatcher = new Dispatcher(fallback);
    }

    /** Executes pending actions (none are queued here), then updates the back callback. */
    public void execPendingActions(boolean allowStateLoss) {
        ensureExecReady(allowStateLoss);
        updateOnBackPressedCallbackEnabled();
    }

    /** No state is saved here, so allowStateLoss changes nothing. */
    public void ensureExecReady(boolean allowStateLoss) {
        // AndroidX also throws here when no host is attached or when called off the main thread;
        // this stub checks only for re-entry.
        if (this.executingActions) {
            throw new IllegalStateException("FragmentManager is already executing transactions");
        }
    }

    /** A popped record sets the keys it added to null in the active map; others add theirs. */
    public void removeRedundantOperationsAndExecute(ArrayList<BackStackRecord> records, ArrayList<Boolean> isPop) {
        for (int i = 0; i < records.size(); i++) {
            BackStackRecord record = records.get(i);
            if (isPop.get(i)) {
                for (String key : record.added.keySet()) {
                    this.fragmentStore.active.replace(key, null);
                }
            } else {
                this.fragmentStore.active.putAll(record.added);
            }
        }
    }

    /** Ends an execution pass. */
    public void cleanupExec() {
        this.executingActions = false;
        this.tmpIsPop.clear();
        this.tmpRecords.clear();
    }

    public void updateOnBackPressedCallbackEnabled() {
        this.onBackPressedCallback.enabled = !this.backStack.isEmpty();
    }
}
