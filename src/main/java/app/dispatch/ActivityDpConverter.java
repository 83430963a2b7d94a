/*
 * Wraps Entitlements.toPixels as a one-argument Kotlin function bound to a fixed Activity. Callers
 * can then pass it around as a value, and invoke returns the boxed pixel result for a numeric
 * argument.
 */
package app.dispatch;

import android.app.Activity;

import app.common.Entitlements;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class ActivityDpConverter extends FunctionReferenceImpl implements Function1 {
    public ActivityDpConverter(Activity activity) {
        super(1, CallableReference.NO_RECEIVER, f0.e_2.class, "dp", "build$dp(Landroid/app/Activity;I)I", 0);
        this.activity = activity;
    }

    public final Activity activity;

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not a Number fails here with ClassCastException.
        int intValue = ((Number) obj).intValue();
        return Entitlements.toPixels(activity, intValue);
    }
}
