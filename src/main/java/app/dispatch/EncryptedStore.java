package app.dispatch;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's key-value store: one AES-GCM encrypted file in the app's files dir, with a random key
 * made once per install beside it. The page's entries and the app's own keys share the map.
 */
public final class EncryptedStore {
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    public static final Object lock = new Object();
    public static final LinkedHashMap<String, String> entries = new LinkedHashMap<>();
    // The copy of entries that a flush is writing.
    public static final HashMap<String, String> pendingEntries = new HashMap<>();
    // primaryFile holds the encrypted entries, keyFile the AES key.
    public static File primaryFile;
    public static File keyFile;
    public static volatile boolean flushFailed;
    public static volatile boolean primaryFlushPending;
    public static volatile String lastError;
    // NativeBridge.storeWrite keeps its free-space reading here: when it was read, and the bytes.
    public static volatile long freeSpaceCheckedAt;
    public static volatile long freeSpace;
    private static byte[] key;

    private EncryptedStore() {
    }

    /** Loads the store once; later calls do nothing. */
    public static synchronized void start(Context context) {
        if (primaryFile != null) {
            return;
        }
        File dir = context.getFilesDir();
        keyFile = new File(dir, "dispx.key");
        try {
            if (keyFile.exists()) {
                key = Files.readAllBytes(keyFile.toPath());
            } else {
                key = new byte[32];
                new SecureRandom().nextBytes(key);
                Files.write(keyFile.toPath(), key);
            }
        } catch (Exception e) {
            Log.e("DispxStore", "key unavailable", e);
            lastError = "store key unavailable";
        }
        primaryFile = new File(dir, "dispx.store");
        reload();
    }

    /** Reads the file back into memory; a missing file is an empty store. */
    public static synchronized void reload() {
        if (primaryFile == null || !primaryFile.exists()) {
            return;
        }
        try {
            byte[] data = Files.readAllBytes(primaryFile.toPath());
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
            JSONObject json = new JSONObject(new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8));
            synchronized (lock) {
                entries.clear();
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String k = it.next();
                    entries.put(k, json.getString(k));
                }
            }
        } catch (Exception e) {
            Log.e("DispxStore", "reload failed", e);
            lastError = "store unreadable";
        }
    }

    /** Writes the entries to the file; a failure refuses all later writes. */
    public static synchronized void flush() {
        primaryFlushPending = false;
        if (primaryFile == null) {
            return;
        }
        try {
            byte[] plain;
            synchronized (lock) {
                pendingEntries.clear();
                pendingEntries.putAll(entries);
                plain = new JSONObject(pendingEntries).toString().getBytes(StandardCharsets.UTF_8);
                pendingEntries.clear();
            }
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain);
            try (FileOutputStream out = new FileOutputStream(primaryFile)) {
                out.write(iv);
                out.write(sealed);
            }
        } catch (Exception e) {
            Log.e("DispxStore", "flush failed", e);
            flushFailed = true;
            lastError = "could not save: " + e.getMessage();
        }
    }

    public static String get(String k) {
        synchronized (lock) {
            return entries.get(k);
        }
    }

    /** Like NativeBridge.storeWrite, refuses once a flush has failed. */
    public static void put(String k, String value) {
        if (flushFailed) {
            return;
        }
        synchronized (lock) {
            entries.put(k, value);
        }
    }

    public static void remove(String k) {
        synchronized (lock) {
            entries.remove(k);
        }
    }

    /** Keys the page may use: a preset prefix followed by "private.". */
    public static boolean isProtectedKey(String k) {
        for (String prefix : ReminderPresets.presetNames) {
            if (k.startsWith(prefix + "private.")) {
                return true;
            }
        }
        return false;
    }
}
