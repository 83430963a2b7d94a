package app.dispatch;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import app.startup.Component;

/**
 * Startup component that opens the EncryptedStore. start is idempotent, so later callers may call it
 * again.
 */
public final class StoreComponent implements Component {
    @Override
    public Object create(Context context) {
        EncryptedStore.start(context);
        return null;
    }

    @Override
    public List dependencies() {
        return Collections.emptyList();
    }
}
