/*
 * Checks licence keys against a fixed vendor public key, gives each install a random id kept in
 * its own preferences, and reports licence or trial state. verify is the single check: current and
 * status both read the stored key under sub.license, pass it through verify with the install id,
 * and compare its expiry epoch day with today. installIdOf must run before current can succeed,
 * because it fills the shared installId that current reads.
 */
package licensing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import app.dispatch.EncryptedStore;
import app.dispatch.License;
import app.dispatch.LicenseState;
import app.dispatch.LicenseStatus;

/**
 * Licence keys and the trial. A key is base64url(payload) "." base64url(signature), unpadded;
 * payload is "installId|plan|issuedEpochDay|expiryEpochDay", signed SHA256withECDSA (P-256) by the
 * vendor, whose public key is below.
 */
public final class Entitlements {
    /**
     * This is the standard base64 of an X.509 public key, decoded with the plain decoder rather
     * than the URL-safe one.
     */
    public static final String VENDOR_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEurUilMweq0IspokW+gncaTFBV5vkFC7aRQUOu8aStO5tvwxxs9cCC9Mb8HXmw0mtEkcq0yEelfXvcCE6dEMDUw==";
    public static final int TRIAL_DAYS = 14;
    // The install id loaded by installIdOf, for current().
    public static volatile String installId;

    private Entitlements() {
    }

    /** The licence in token when its signature verifies and, unless installId is null, it is for that install. */
    public static License verify(String token, String installId2) {
        if (token == null) {
            return null;
        }
        try {
            // Only the first dot splits the token. A token without a dot gives -1, so substring
            // throws and the catch returns null.
            int dot = token.indexOf('.');
            byte[] payload = Base64.getUrlDecoder().decode(token.substring(0, dot));
            byte[] signature = Base64.getUrlDecoder().decode(token.substring(dot + 1));
            PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(VENDOR_KEY)));
            Signature check = Signature.getInstance("SHA256withECDSA");
            check.initVerify(key);
            check.update(payload);
            if (!check.verify(signature)) {
                return null;
            }
            // The -1 limit keeps empty trailing fields, so "a|b|1|" still has four parts, and the
            // empty expiry then fails to parse.
            String[] parts = new String(payload, StandardCharsets.UTF_8).split("\\|", -1);
            // A null installId2 accepts a key issued for any install.
            if (parts.length != 4 || (installId2 != null && !installId2.equals(parts[0]))) {
                return null;
            }
            return new License(parts[0], parts[1], Long.parseLong(parts[3]), Long.parseLong(parts[2]));
        } catch (Exception e) {
            Log.w("DispxEntitlement", "licence key refused: " + e);
            return null;
        }
    }

    /** This install's id, made once: random uppercase letters and digits, kept apart from the store. */
    public static String installIdOf(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dispx.install", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            // The alphabet has 32 symbols and leaves out I, O, 0 and 1; twelve of them give 32^12
            // = 2^60 possible ids.
            String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            id = sb.toString();
            // commit writes synchronously, so the id is saved before it is returned.
            prefs.edit().putString("id", id).commit();
        }
        installId = id;
        return id;
    }

    /** The stored licence when it verifies for the loaded install id and has not expired, else null. */
    public static License current() {
        String id = installId;
        License license = id == null ? null : verify(EncryptedStore.get("sub.license"), id);
        // Days are whole UTC days since the epoch, and a licence that expires today still counts.
        if (license == null || license.expiryEpochDay < System.currentTimeMillis() / 86400000) {
            return null;
        }
        return license;
    }

    /**
     * ACTIVE or EXPIRED for a stored licence of this install; otherwise TRIAL for 14 days from the
     * app's first install time, then TRIAL_ENDED.
     */
    public static LicenseStatus status(Context context) {
        String id = installIdOf(context);
        long today = System.currentTimeMillis() / 86400000;
        License license = verify(EncryptedStore.get("sub.license"), id);
        if (license != null) {
            // With expiry 100 and today 98, the result is ACTIVE with 2 days left; with expiry 97,
            // it is EXPIRED.
            return license.expiryEpochDay < today
                    ? new LicenseStatus(LicenseState.EXPIRED, 0, license.plan, id)
                    : new LicenseStatus(LicenseState.ACTIVE, (int) (license.expiryEpochDay - today), license.plan, id);
        }
        long installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            // An install time that can't be read leaves no trial.
            installed = 0;
        }
        // Elapsed days are truncated: an install 15 days ago gives 14 - 15 = -1, which is
        // TRIAL_ENDED; an install 13.5 days ago gives 14 - 13 = 1, which is TRIAL with 1 day left.
        long left = TRIAL_DAYS - (System.currentTimeMillis() - installed) / 86400000;
        return left > 0
                ? new LicenseStatus(LicenseState.TRIAL, (int) left, null, id)
                : new LicenseStatus(LicenseState.TRIAL_ENDED, 0, null, id);
    }
}
