/*
 * Runs one of three follow-up steps on the main activity, chosen by kind. Kinds 0 and 1 log why
 * and load the shell; any other kind re-runs the entitlement check, but only when a current
 * entitlement exists.
 */
package app.dispatch;

import android.util.Log;

import com.caltavel.dispatcherstrong.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import licensing.Entitlements;

public final class ShellLaunchAction extends Lambda implements Function0 {
    public final MainActivity activity;
    public final int kind;

    /**
     * ActivationAction takes one of these as its callback after a key is accepted.
     */
    public ShellLaunchAction(MainActivity mainActivity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Log.i("Dispx", "opening shell read-only after trial end");
                activity.loadShell();
                return Unit.INSTANCE;
            case 1:
                Log.i("Dispx", "entitlement granted; loading shell");
                activity.loadShell();
                return Unit.INSTANCE;
            default:
                if (Entitlements.current() != null) {
                    activity.checkEntitlement();
                }
                return Unit.INSTANCE;
        }
    }
}
