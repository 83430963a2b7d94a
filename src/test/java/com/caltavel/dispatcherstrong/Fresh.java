package com.caltavel.dispatcherstrong;

import java.util.concurrent.TimeUnit;

import app.dispatch.EncryptedStore;

/** Static state of the app's classes outlives a Robolectric test: each test starts from here. */
final class Fresh {
    private Fresh() {
    }

    static void reset() {
        synchronized (EncryptedStore.lock) {
            EncryptedStore.entries.clear();
            EncryptedStore.pendingEntries.clear();
        }
        EncryptedStore.primaryFile = null;
        EncryptedStore.storeFile = null;
        EncryptedStore.flushFailed = false;
        EncryptedStore.primaryFlushPending = false;
        EncryptedStore.lastError = null;
        EncryptedStore.lastFlushTime = 0;
        EncryptedStore.nextFlushDeadline = 0;
        licensing.Entitlements.installId = null;
    }

    /** Waits until the store's executor has run what was queued up to delayMs from now. */
    static void drain(long delayMs) throws Exception {
        EncryptedStore.executor.schedule(() -> null, delayMs, TimeUnit.MILLISECONDS).get();
    }
}
