package app.startup;

import android.content.Context;

import java.util.List;

/**
 * A class ComponentInitializer builds from the startup provider's meta-data.
 */
public interface Component {
    Object create(Context context);

    /** Component classes to create first. */
    List dependencies();
}
