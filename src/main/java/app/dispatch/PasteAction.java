/*
 * Runs one of two deferred jobs chosen by kind, with three untyped slots whose meaning depends on
 * it. Kind 0 pastes the clipboard's text into an input field; any other kind re-arms reminders for
 * a broadcast and then finishes its pending result.
 */
package app.dispatch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class PasteAction extends Lambda implements Function0 {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public PasteAction(Object first, Object second, Object third, int kind) {
        super(0);
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                Activity activity = (Activity) this.second;
                EditText editText = (EditText) this.third;
                ClipboardManager clipboardManager = (ClipboardManager) this.first;
                String str = null;
                ClipData.Item itemAt;
                ClipData primaryClip = clipboardManager == null ? null : clipboardManager.getPrimaryClip();
                // Only the first clip item is read; a missing manager, clip or item leaves the
                // text null.
                if (!(primaryClip == null || (itemAt = primaryClip.getItemAt(0)) == null)) {
                    // coerceToText also turns a URI or intent item into text.
                    CharSequence coerceToText = itemAt.coerceToText(activity);
                    if (coerceToText != null) {
                        str = coerceToText.toString();
                    }
                }
                // Blank or missing text leaves the field as it was; otherwise surrounding
                // whitespace is trimmed before insertion.
                if (str == null || StringsKt.isBlank(str)) {
                    Toast.makeText(activity, "Nothing on the clipboard.", Toast.LENGTH_SHORT).show();
                } else {
                    editText.setText(StringsKt.trim(str).toString());
                }
                return Unit.INSTANCE;
            default:
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.third;
                try {
                    ReminderScheduler.rearmAll((Context) this.first, (String) this.second);
                    return Unit.INSTANCE;
                } finally {
                    // finish runs even if re-arming throws, so the async broadcast is always
                    // completed.
                    pendingResult.finish();
                }
        }
    }
}
