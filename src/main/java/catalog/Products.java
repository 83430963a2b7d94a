package catalog;

import app.dispatch.ReminderPresets;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * The product catalogue as a function: invoke returns ReminderPresets.presets.
 */
public final class Products extends Lambda implements Function0 {
    public static final Products INSTANCE = new Products();

    public Products() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return ReminderPresets.presets;
    }
}
