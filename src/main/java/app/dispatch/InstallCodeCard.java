/*
 * Fills a card layout with this device's install code: a small spaced heading, the install id from
 * the licence status in bold monospace, and a line explaining what the code is for. The layout
 * arrives as the function's single argument and the views are appended in that order.
 */
package app.dispatch;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class InstallCodeCard extends Lambda implements Function1 {
    public final Activity activity;
    public final LicenseStatus info;

    public InstallCodeCard(Activity activity2, LicenseStatus licenseStatus) {
        super(1);
        this.activity = activity2;
        this.info = licenseStatus;
    }

    @Override
    public Object invoke(Object object) {
        LinearLayout linearLayout = (LinearLayout) object;
        Intrinsics.checkNotNullParameter(linearLayout, "$this$card");
        Activity activity2 = this.activity;
        TextView textView = new TextView(activity2);
        textView.setText("THIS DEVICE'S INSTALL CODE");
        textView.setTextColor(-5786948);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
        textView.setLetterSpacing(0.12f);
        linearLayout.addView(textView);
        TextView textView2 = new TextView(activity2);
        textView2.setText(this.info.installId);
        textView2.setTextColor(-1382436);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        textView2.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        // A 4 dp top gap converted to pixels for the screen's density, for example 12 px at
        // density 3.0.
        textView2.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, activity2.getResources().getDisplayMetrics()), 0, 0);
        // Selectable text lets the user copy the code to send it.
        textView2.setTextIsSelectable(true);
        linearLayout.addView(textView2);
        TextView textView3 = new TextView(activity2);
        textView3.setText("Give this code when you subscribe so your licence works on this phone. It identifies the installation, not you.");
        textView3.setTextColor(-5786948);
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        // 8 dp of padding separates the explanation from the code above it.
        textView3.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity2.getResources().getDisplayMetrics()), 0, 0);
        linearLayout.addView(textView3);
        return Unit.INSTANCE;
    }
}
