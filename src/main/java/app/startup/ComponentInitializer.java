/*
 * Process-wide singleton that finds component classes listed in a metadata Bundle and builds each
 * one only once, creating its declared dependencies first. discoverComponents collects the
 * matching classes, and initialize then walks the dependency graph depth-first. initialize caches
 * each create result in instances and uses a per-run set of classes in progress to detect cycles.
 * Class-loading and construction failures are rethrown wrapped in InstallInfo.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.common.Entitlements;

public final class ComponentInitializer {
    public static final Object lock = new Object();
    public static volatile ComponentInitializer instance;

    public final Context appContext;
    public final HashSet discoveredClasses;
    public final HashMap instances;

    public ComponentInitializer(Context context) {
        // Keeping the application context rather than the given one stops this long-lived
        // singleton from holding on to an Activity.
        this.appContext = context.getApplicationContext();
        this.discoveredClasses = new HashSet();
        this.instances = new HashMap();
    }

    /**
     * Double-checked locking: the volatile read skips the lock once the instance exists, and the
     * second check under the lock stops two racing callers from both constructing one. Only the
     * first caller's context is ever used.
     */
    public static ComponentInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ComponentInitializer(context);
                }
            }
        }
        return instance;
    }

    public final void discoverComponents(Bundle bundle) {
        // The marker is the text of a string resource, and a metadata value must equal it exactly
        // for its key to count.
        String marker = this.appContext.getString(2131623963);
        if (bundle != null) {
            try {
                HashSet initializing = new HashSet();
                // Metadata entries whose value matches the marker string name component classes
                for (String key : bundle.keySet()) {
                    if (marker.equals(bundle.getString(key, null))) {
                        // A key that names no loadable class aborts all discovery with
                        // InstallInfo; a class that is not a Component is skipped silently.
                        Class cls = Class.forName(key);
                        if (Component.class.isAssignableFrom(cls)) {
                            this.discoveredClasses.add(cls);
                        }
                    }
                }
                // Every class discovered so far is initialized, including those from earlier
                // calls. Repeats return the cached instance without creating it again.
                Iterator iterator = this.discoveredClasses.iterator();
                while (iterator.hasNext()) {
                    initialize((Class) iterator.next(), initializing);
                }
            } catch (ClassNotFoundException e) {
                throw new InstallInfo(e);
            }
        }
    }

    public final Object initialize(Class cls, HashSet initializing) {
        try {
            if (Entitlements.isTracingEnabled()) {
                Trace.beginSection(cls.getSimpleName());
            }
            // Example: A depends on B, and B depends on A. initialize(A) marks A and descends into
            // B, then B's dependency A is still marked, so this line throws.
            if (initializing.contains(cls)) {
                throw new IllegalStateException("Cannot initialize " + cls.getName() + ". Cycle detected.");
            }
            if (this.instances.containsKey(cls)) {
                Object obj = this.instances.get(cls);
                Trace.endSection();
                return obj;
            }
            initializing.add(cls);
            try {
                Object created = cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                Component component = (Component) created;
                List dependencies = component.dependencies();
                // Dependencies are created before the component itself
                if (!dependencies.isEmpty()) {
                    Iterator iterator = dependencies.iterator();
                    while (iterator.hasNext()) {
                        Class dependency = (Class) iterator.next();
                        if (!this.instances.containsKey(dependency)) {
                            initialize(dependency, initializing);
                        }
                    }
                }
                // Dependency results are not passed to create; they are only guaranteed to sit in
                // instances already. What gets cached is create's return value, not the component
                // object.
                Object result = component.create(this.appContext);
                initializing.remove(cls);
                this.instances.put(cls, result);
                Trace.endSection();
                return result;
            } catch (Throwable th) {
                throw new InstallInfo(th);
            }
        } catch (Throwable e) {
            Trace.endSection();
            throw e;
        }
    }
}
