/*
 * Handles a back press in one of two ways chosen by kind, which the constructor sets. For the
 * activity, the WebView steps back through its history and the activity finishes once there is
 * none left. For a fragment manager, pending transactions are flushed and, if its back callback is
 * enabled, the top back stack entry is popped and executed; otherwise the press goes on to the
 * manager's dispatcher.
 */
package app.dispatch;

import android.webkit.WebView;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;

import com.caltavel.dispatcherstrong.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackPressHandler {
    /**
     * A MainActivity when kind is 0 and a FragmentManager otherwise; handleBack casts it
     * accordingly.
     */
    public Object owner;
    public boolean enabled;
    public Function0 callback;
    public final CopyOnWriteArrayList callbacks;
    public int kind;

    public BackPressHandler(boolean enabled) {
        this.enabled = enabled;
        this.callbacks = new CopyOnWriteArrayList<>();
    }

    public void handleBack() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                WebView webView = mainActivity.webView;
                // A missing WebView fails with Kotlin's uninitialized-property error for "web"
                // rather than a NullPointerException.
                if (webView != null) {
                    if (webView.canGoBack()) {
                        WebView webView2 = mainActivity.webView;
                        if (webView2 != null) {
                            webView2.goBack();
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("web");
                            throw null;
                        }
                    } else {
                        mainActivity.finish();
                        return;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
            default:
                FragmentManager fragmentManager = (FragmentManager) this.owner;
                fragmentManager.execPendingActions(true);
                if (fragmentManager.onBackPressedCallback.enabled) {
                    fragmentManager.execPendingActions(false);
                    fragmentManager.ensureExecReady(true);
                    ArrayList<BackStackRecord> records = fragmentManager.tmpRecords;
                    ArrayList<Boolean> isPop = fragmentManager.tmpIsPop;
                    ArrayList<BackStackRecord> backStack = fragmentManager.backStack;
                    // Only the last index is used, so exactly one record is popped: with three
                    // entries, index 2 is moved to tmpRecords. An empty or null back stack gives
                    // -1 and nothing is popped.
                    int indexOf = backStack == null || backStack.isEmpty() ? -1 : backStack.size() - 1;
                    if (indexOf >= 0) {
                        for (int size = fragmentManager.backStack.size() - 1; size >= indexOf; size--) {
                            records.add(fragmentManager.backStack.remove(size));
                            // Each moved record gets a matching TRUE in tmpIsPop, keeping the two
                            // lists in step.
                            isPop.add(Boolean.TRUE);
                        }
                        fragmentManager.executingActions = true;
                        // cleanupExec() runs on both success and failure; on failure the original
                        // exception is rethrown afterwards.
                        try {
                            fragmentManager.removeRedundantOperationsAndExecute(fragmentManager.tmpRecords, fragmentManager.tmpIsPop);
                            fragmentManager.cleanupExec();
                        } catch (Throwable th) {
                            fragmentManager.cleanupExec();
                            throw th;
                        }
                    }
                    // After the pop the callback's enabled state is recomputed and null entries
                    // are purged from the active fragment map.
                    fragmentManager.updateOnBackPressedCallbackEnabled();
                    fragmentManager.fragmentStore.active.values().removeAll(Collections.singleton(null));
                    return;
                }
                // With the callback disabled, the press is passed to the dispatcher instead.
                fragmentManager.onBackPressedDispatcher.onBackPressed();
                return;
        }
    }

    /**
     * The fragment-manager variant starts disabled; the activity variant below starts enabled.
     */
    public BackPressHandler(FragmentManager fragmentManager) {
        this(false);
        this.kind = 1;
        this.owner = fragmentManager;
    }

    public BackPressHandler(MainActivity mainActivity) {
        this(true);
        this.kind = 0;
        this.owner = mainActivity;
    }
}
