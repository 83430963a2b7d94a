/*
 * Builds content for a card or forwards a call, depending on kind. Kind 0, from the activity
 * constructor, appends four styled text views to the given card layout: the plan label, the
 * monthly price, the yearly price and a privacy line. Kind 1, from the no-argument constructor,
 * only null-checks its argument and returns the result of invoking the stored object as a
 * no-argument function.
 */
package app.dispatch;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import catalog.Products;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PriceCardBuilder extends Lambda implements Function1 {
    /**
     * An Activity for kind 0; the Products instance for kind 1.
     */
    public final Object context;
    public final int kind;

    public PriceCardBuilder() {
        super(1);
        this.kind = 1;
        this.context = Products.INSTANCE;
    }

    public PriceCardBuilder(Activity activity) {
        super(1);
        this.kind = 0;
        this.context = activity;
    }

    @Override
    public Object invoke(Object object) {
        switch (this.kind) {
            case 0:
                // The argument is the card layout to fill.
                LinearLayout linearLayout = (LinearLayout) object;
                Intrinsics.checkNotNullParameter(linearLayout, "$this$card");
                Activity activity = (Activity) this.context;
                TextView textView = new TextView(activity);
                textView.setText("Monthly");
                textView.setTextColor(-2575778);
                // SP sizes follow the user's font scale.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                textView.setLetterSpacing(0.12f);
                // Bold is applied on top of the view's current typeface rather than replacing it.
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                linearLayout.addView(textView);
                TextView textView2 = new TextView(activity);
                textView2.setText("$3.99 / month");
                textView2.setTextColor(-1382436);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                textView2.setTypeface(textView2.getTypeface(), Typeface.BOLD);
                linearLayout.addView(textView2);
                TextView textView3 = new TextView(activity);
                textView3.setText("or $39.99 / year \u2014 two months cheaper");
                textView3.setTextColor(-5786948);
                textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                // For example, 4 dp at density 2.0 becomes 8 px.
                textView3.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, activity.getResources().getDisplayMetrics()), 0, 0);
                linearLayout.addView(textView3);
                TextView textView4 = new TextView(activity);
                textView4.setText("No ads. Nothing sold. Your entries never leave this phone.");
                textView4.setTextColor(-11032674);
                textView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
                // A 10 dp gap sets the privacy line further apart than the 4 dp gap above the
                // yearly price.
                textView4.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()), 0, 0);
                linearLayout.addView(textView4);
                return Unit.INSTANCE;
            default:
                // The argument is ignored apart from this null check.
                Intrinsics.checkNotNullParameter(object, "it");
                return ((Function0) this.context).invoke();
        }
    }
}
