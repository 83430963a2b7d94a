/*
 * Test helper that wipes the static store and licence state between tests, starts MainActivity at
 * a chosen install age, and waits on the store's executor. reset runs first in every setUp, and
 * start relies on the empty store it leaves.
 */
package com.caltavel.dispatcherstrong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import app.dispatch.EncryptedStore;

/** Static state of the app's classes outlives a Robolectric test: each test starts from here. */
final class Fresh {
    private Fresh() {
    }

    static void reset() {
        // The entry maps are cleared under the store's own lock; the other fields are reset after
        // it.
        synchronized (EncryptedStore.lock) {
            EncryptedStore.entries.clear();
            EncryptedStore.pendingEntries.clear();
        }
        EncryptedStore.primaryFile = null;
        EncryptedStore.keyFile = null;
        EncryptedStore.flushFailed = false;
        EncryptedStore.primaryFlushPending = false;
        EncryptedStore.lastError = null;
        EncryptedStore.freeSpaceCheckedAt = 0;
        EncryptedStore.freeSpace = 0;
        // With installId null, Entitlements.current returns null until installIdOf runs again.
        licensing.Entitlements.installId = null;
    }

    /** MainActivity started with LEO Strong chosen, first installed daysAgo days ago. */
    static MainActivity start(int daysAgo) {
        Application app = RuntimeEnvironment.getApplication();
        // The install time is set before the activity is built, because that age decides between
        // paywall and shell.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - daysAgo * 86400000L;
        EncryptedStore.start(app);
        EncryptedStore.put("product.selected", "leo_strong");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits until the store's executor has run what was queued up to delayMs from now. */
    static void drain(long delayMs) throws Exception {
        // get blocks until the no-op has run.
        EncryptedStore.executor.schedule(() -> null, delayMs, TimeUnit.MILLISECONDS).get();
    }
}
