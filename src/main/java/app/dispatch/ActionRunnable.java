package app.dispatch;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.caltavel.dispatcherstrong.MainActivity;

/**
 * Work the page hands to the UI thread. Kind 2 applies a theme, 3 copies text, 6 schedules one
 * reminder; 0, 4 and 5 replace the day-off, review and check-in reminder sets.
 */
public final class ActionRunnable implements Runnable {
    public final MainActivity activity;
    public final String text;
    public final int kind;

    public ActionRunnable(MainActivity mainActivity, String text, int kind) {
        this.activity = mainActivity;
        this.text = text;
        this.kind = kind;
    }

    public ActionRunnable(String json, MainActivity mainActivity, int kind) {
        this(mainActivity, json, kind);
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ReminderScheduler.replaceSet(activity, "dayoff", text);
                return;
            case 2:
                // Anything but "light" is the dark theme.
                boolean light = "light".equals(text);
                int color = light ? 0xFFF4F1EA : 0xFF11161C;
                Window window = activity.getWindow();
                window.setStatusBarColor(color);
                window.setNavigationBarColor(color);
                window.getDecorView().setBackgroundColor(color);
                window.getDecorView().setSystemUiVisibility(light ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0);
                return;
            case 3:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(ReminderPresets.getBrandName(), text));
                return;
            case 4:
                ReminderScheduler.replaceSet(activity, "review", text);
                return;
            case 5:
                ReminderScheduler.replaceSet(activity, "checkin", text);
                return;
            default:
                ReminderScheduler.schedule(activity, text);
        }
    }
}
