/*
 * Adapts a Kotlin no-argument function to a view click listener. Every kind value invokes the
 * stored action once per click; kind only changes the name used in the null check, and kind 1
 * skips that check.
 */
package app.dispatch;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ClickDelegate implements View.OnClickListener {
    public final Function0 action;
    public final int kind;

    public ClickDelegate(Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Function0 action2 = this.action;
                Intrinsics.checkNotNullParameter(action2, "$onClick");
                action2.invoke();
                return;
            case 1:
                this.action.invoke();
                return;
            default:
                Function0 action3 = this.action;
                Intrinsics.checkNotNullParameter(action3, "$onPick");
                action3.invoke();
                return;
        }
    }
}
