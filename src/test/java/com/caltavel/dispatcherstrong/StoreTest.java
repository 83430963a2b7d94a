/*
 * Robolectric tests for the EncryptedStore behind NativeBridge's store calls: delayed encrypted
 * flushes, which keys the page may write, refusals for low space and after a failed flush,
 * reminder alarms cancelled by removal or clearing, and the restore call made when the shell is
 * ready. The bridge is the one MainActivity registered on its WebView. The tests set
 * EncryptedStore's static fields directly to force states. restart() calls Fresh.reset() and then
 * EncryptedStore.start, so the reads that follow it check what the store loads back from its file.
 */
package com.caltavel.dispatcherstrong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.dispatch.EncryptedStore;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * K is a page key under the private prefix; R is a reminder entry under that prefix, and
     * removing it is expected to cancel reminder r1.
     */
    static final String K = "dstrong.v1.private.note", R = "dstrong.v1.private.reminder.r1";
    Application app;
    MainActivity a;
    NativeBridge b;

    @Before
    public void setUp() {
        Fresh.reset();
        app = RuntimeEnvironment.getApplication();
        a = Fresh.start(0);
        b = (NativeBridge) shadowOf(a.webView).getJavascriptInterface(NativeBridge.NAME);
    }

    String file() throws Exception {
        // ISO-8859-1 maps every byte to one char, so contains() can search the raw file bytes for
        // plaintext.
        return new String(Files.readAllBytes(EncryptedStore.primaryFile.toPath()), StandardCharsets.ISO_8859_1);
    }

    void restart() {
        Fresh.reset();
        EncryptedStore.start(app);
    }

    int alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size();
    }

    void remind(String id) {
        // The occurrence is one hour ahead with a 5-minute lead, so each call arms exactly one
        // alarm.
        b.scheduleReminder("{\"id\":\"" + id + "\",\"title\":\"t\",\"notes\":\"n\",\"alertStyle\":\"\",\"sound\":\"\",\"showOnLockScreen\":true,\"lockTitle\":\"\",\"occurrences\":["
                + (System.currentTimeMillis() + 3600000) + "],\"leadMinutes\":5,\"repeats\":false,\"snoozeChoices\":[]}");
    }

    // A page write is flushed 300 ms later, encrypted, and survives a new start.
    @Test
    public void writeIsFlushedEncryptedAndSurvivesRestart() throws Exception {
        assertTrue(b.storeWrite(K, "secret-zebra"));
        assertTrue(EncryptedStore.primaryFlushPending);
        // Draining 300 ms runs the delayed flush.
        Fresh.drain(300);
        assertFalse(EncryptedStore.primaryFlushPending);
        // The plaintext must not appear anywhere in the file's bytes.
        assertFalse(file().contains("secret-zebra"));
        restart();
        assertEquals("secret-zebra", EncryptedStore.get(K));
    }

    // Refusals: unprotected key, null value, too little free space, and any write after a failed flush.
    @Test
    public void storeWriteRefusals() {
        assertFalse(b.storeWrite("sub.license", "x"));
        // The same prefix without the private segment is refused.
        assertFalse(b.storeWrite("dstrong.v1.note", "x"));
        assertFalse(b.storeWrite(K, null));
        assertFalse(b.storeWrite(null, "x"));
        // Setting the check time to now makes the store treat the forced 10 bytes as current.
        EncryptedStore.freeSpaceCheckedAt = System.currentTimeMillis();
        EncryptedStore.freeSpace = 10;
        assertFalse(b.storeWrite(K, "x"));
        assertEquals("storage is full", b.storeLastError());
        EncryptedStore.freeSpace = Long.MAX_VALUE;
        // A key under another product's private prefix is accepted too.
        assertTrue(b.storeWrite("emsstrong.v1.private.a", "1"));
        // Pointing the store at a directory makes the flush fail, which must set flushFailed and
        // lastError.
        EncryptedStore.primaryFile = app.getFilesDir();
        EncryptedStore.flush();
        assertTrue(EncryptedStore.flushFailed);
        assertNotNull(EncryptedStore.lastError);
        assertFalse(b.storeWrite(K, "x"));
        // After a failed flush this put has no effect: product.selected still reads leo_strong,
        // and neither K nor sub.license can be read.
        EncryptedStore.put("product.selected", "ems_strong");
        assertEquals("leo_strong", EncryptedStore.get("product.selected"));
        assertNull(EncryptedStore.get(K));
        assertNull(EncryptedStore.get("sub.license"));
    }

    // Removing a reminder key drops it from the file and cancels its alarm; other keys stay.
    @Test
    public void storeRemoveCancelsReminder() throws Exception {
        remind("r1");
        assertEquals(1, alarms());
        b.storeWrite(R, "v");
        b.storeWrite(K, "k");
        Fresh.drain(300);
        // Removing R must also cancel reminder r1's alarm.
        b.storeRemove(R);
        Fresh.drain(300);
        assertEquals(0, alarms());
        restart();
        assertNull(EncryptedStore.get(R));
        // After the restart, neither the private key nor the plain reminder.r1 key is present,
        // while K still is.
        assertNull(EncryptedStore.get("reminder.r1"));
        assertEquals("k", EncryptedStore.get(K));
    }

    // storeClear empties memory and file and cancels every reminder.
    @Test
    public void storeClearWipesAll() throws Exception {
        remind("r1");
        remind("r2");
        assertEquals(2, alarms());
        b.storeWrite(K, "k");
        Fresh.drain(300);
        b.storeClear();
        // Draining at 0 lets any work posted by the clear run before the checks.
        Fresh.drain(0);
        assertEquals(0, alarms());
        assertTrue(EncryptedStore.entries.isEmpty());
        restart();
        assertTrue(EncryptedStore.entries.isEmpty());
    }

    // onShellReady hands the page only its protected entries, through index.html's function.
    @Test
    public void shellReadyPassesProtectedEntries() throws Exception {
        // sub.license is put directly and is outside the private prefix, so the restore object
        // must hold only K, one entry in all.
        EncryptedStore.put("sub.license", "tok");
        b.storeWrite(K, "a \"q\" b");
        b.onShellReady();
        String js = shadowOf(a.webView).getLastEvaluatedJavascript();
        String pre = "window.dispxRestore(";
        // The text between the parentheses must parse as JSON, so the quotes inside the value must
        // arrive escaped.
        assertTrue(js.startsWith(pre) && js.endsWith(")"));
        JSONObject o = new JSONObject(js.substring(pre.length(), js.length() - 1));
        assertEquals(1, o.length());
        assertEquals("a \"q\" b", o.getString(K));
        byte[] html = app.getAssets().open("index.html").readAllBytes();
        assertTrue(new String(html, StandardCharsets.UTF_8).contains("window.dispxRestore = function"));
    }
}
