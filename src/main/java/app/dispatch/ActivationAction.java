/*
 * Validates a licence key typed into an input field and reports the outcome. When invoked, the
 * text is stripped of all whitespace, checked against this device's install id, then checked with
 * no install id to tell a wrong-device key from a bad one, and finally checked for expiry. An
 * accepted key is saved to the encrypted store before the success toast and the onActivated
 * callback run; any failure instead puts a message into the error view.
 */
package app.dispatch;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import licensing.Entitlements;

import java.util.regex.Pattern;

public final class ActivationAction extends Lambda implements Function0 {
    public final Activity activity;
    /**
     * Runs only after a key passes every check and has been stored.
     */
    public final Function0 onActivated;
    public final TextView errorView;
    public final EditText tokenInput;

    public ActivationAction(Activity activity, EditText editText, ShellLaunchAction shellLaunchAction, TextView textView) {
        super(0);
        this.activity = activity;
        this.tokenInput = editText;
        this.onActivated = shellLaunchAction;
        this.errorView = textView;
    }

    @Override
    public Object invoke() {
        String str;
        String sb = this.tokenInput.getText().toString();
        Intrinsics.checkNotNullParameter(activity, "ctx");
        Intrinsics.checkNotNullParameter(sb, "token");
        EncryptedStore.start(activity);
        String sb2 = StringsKt.trim(sb).toString();
        // Trim plus this pattern removes every whitespace character, so a pasted "AB12 CD34\n"
        // becomes "AB12CD34".
        Pattern compile = Pattern.compile("\\s");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        Intrinsics.checkNotNullParameter(sb2, "input");
        String replaceAll = compile.matcher(sb2).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
        if (replaceAll.length() == 0) {
            str = "Enter the licence key from your receipt.";
        } else {
            License verify = Entitlements.verify(replaceAll, Entitlements.installIdOf(activity));
            if (verify == null) {
                // A key that verifies with no install id is genuine but bound to another device;
                // one that fails both ways is malformed.
                str = Entitlements.verify(replaceAll, null) != null ? "That licence belongs to a different device. Check the install code below." : "That key isn't valid. Check for a missing or extra character.";
            } else {
                // Whole days since the epoch: 172,800,000 ms gives day 2.
                long today = System.currentTimeMillis() / 86400000;
                long expiryDay = verify.expiryEpochDay;
                // A licence stays valid through its expiry day itself, since only a day strictly
                // before today fails.
                if (expiryDay < today) {
                    str = "That licence expired. Renew to continue.";
                } else {
                    EncryptedStore.put("sub.license", replaceAll);
                    EncryptedStore.flush();
                    Log.i("DispxEntitlement", "licence accepted: plan=" + verify.plan + " expires in " + (expiryDay - (System.currentTimeMillis() / 86400000)) + " days");
                    str = null;
                }
            }
        }
        if (str == null) {
            Toast.makeText(activity, "Thank you \u2014 you're all set.", Toast.LENGTH_LONG).show();
            this.onActivated.invoke();
        } else {
            TextView textView = this.errorView;
            textView.setText(str);
            // The message is also announced for screen readers.
            textView.setVisibility(View.VISIBLE);
            textView.announceForAccessibility(str);
        }
        return Unit.INSTANCE;
    }
}
