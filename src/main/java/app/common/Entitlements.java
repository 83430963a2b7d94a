package app.common;

import android.app.Activity;
import android.os.Trace;
import android.util.TypedValue;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import app.dispatch.EncryptedStore;
import app.dispatch.Product;
import app.dispatch.ReminderPresets;

/**
 * Static helpers shared by startup, the WebView feature checks and the screens.
 */
public final class Entitlements {
    public static boolean isTracingEnabled() {
        return Trace.isEnabled();
    }

    /** A switch set apart from WebView support: the JVM system property of that name. */
    public static boolean hasFlag(String name) {
        return Boolean.getBoolean(name);
    }

    /**
     * The WebView glue's provider factory, loaded through the WebView class loader. With no WebView
     * (no loader, a null one, or no glue class) this ends in ClassNotFoundException.
     */
    public static InvocationHandler createHandler() throws IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchMethodException {
        ClassLoader loader;
        try {
            loader = WebView.getWebViewClassLoader();
        } catch (RuntimeException | LinkageError e) {
            throw new ClassNotFoundException("No WebView class loader", e);
        }
        // A null loader searches the boot class path, which has no glue class.
        Class<?> glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, loader);
        return (InvocationHandler) glue.getDeclaredMethod("createWebViewProviderFactory").invoke(null);
    }

    /** A proxy of the given boundary interface over the handler; null for a null handler. */
    public static Object createProxy(Class cls, InvocationHandler handler) {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(cls, handler);
    }

    public static int toPixels(Activity activity, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, activity.getResources().getDisplayMetrics());
    }

    /** The stored edition, or null when none is chosen. */
    public static Product getSelectedProduct() {
        return ReminderPresets.findPreset(EncryptedStore.get("product.selected"));
    }
}
