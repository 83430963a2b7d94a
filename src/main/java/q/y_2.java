package q;

import android.app.NotificationManager;
import android.content.Context;

/** Holds the system NotificationManager. */
public final class y_2 {
    public final NotificationManager a;

    public y_2(Context context) {
        this.a = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
