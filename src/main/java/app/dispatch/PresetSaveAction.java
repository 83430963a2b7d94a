/*
 * Zero-argument Kotlin lambda that hands its stored Product to the stored one-argument callback
 * when invoked and then returns Unit, so the choice runs only when a caller triggers it.
 */
package app.dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PresetSaveAction extends Lambda implements Function0 {
    public PresetSaveAction(ProductChoiceHandler callback, Product product) {
        super(0);
        this.action = callback;
        this.preset = product;
    }

    public final Function1 action;
    public final Product preset;

    @Override
    public final Object invoke() {
        action.invoke(preset);
        return Unit.INSTANCE;
    }
}
