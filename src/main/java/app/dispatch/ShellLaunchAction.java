package app.dispatch;

import android.util.Log;

import com.caltavel.dispatcherstrong.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import licensing.Entitlements;

/**
 * Kinds 0 and 1 both load the shell and differ only in the log line. Any other kind rechecks the
 * entitlement.
 */
public final class ShellLaunchAction extends Lambda implements Function0 {
    public final MainActivity activity;
    public final int kind;

    public ShellLaunchAction(MainActivity mainActivity, int i) {
        super(0);
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                Log.i("Dispx", "opening shell read-only after trial end");
                int i = MainActivity.NO_FLAGS;
                mainActivity.loadShell();
                return Unit.INSTANCE;
            case 1:
                MainActivity mainActivity2 = this.activity;
                Log.i("Dispx", "entitlement granted; loading shell");
                int i2 = MainActivity.NO_FLAGS;
                mainActivity2.loadShell();
                return Unit.INSTANCE;
            default:
                MainActivity mainActivity3 = this.activity;
                // Without a current entitlement, nothing happens.
                if (Entitlements.current() != null) {
                    int i3 = MainActivity.NO_FLAGS;
                    mainActivity3.checkEntitlement();
                }
                return Unit.INSTANCE;
        }
    }
}
