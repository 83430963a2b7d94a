/*
 * Builds the shared WebViewProvider once, when the class is first initialized. A proxy over the
 * provider factory boundary interface is wrapped in a RouteTable. If a support class is missing,
 * UnsupportedWebViewProvider is used instead.
 */
package app.webview;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

import app.common.Entitlements;
import app.core.RouteTable;

public abstract class WebViewProviderHolder {
    public static final WebViewProvider provider;

    static {
        WebViewProvider webViewProvider;
        try {
            InvocationHandler invocationHandler = Entitlements.createHandler();
            Object proxy = Entitlements.createProxy(WebViewProviderFactoryBoundaryInterface.class, invocationHandler);
            webViewProvider = new RouteTable(11, (WebViewProviderFactoryBoundaryInterface) proxy);
        } catch (IllegalAccessException e) {
            // Reflection failures other than a missing class escape the static initializer. The
            // first use of this class then fails with ExceptionInInitializerError, and later uses
            // fail with NoClassDefFoundError.
            throw new RuntimeException(e);
        } catch (InvocationTargetException e2) {
            throw new RuntimeException(e2);
        } catch (ClassNotFoundException unused) {
            // The WebView support classes are missing
            webViewProvider = new UnsupportedWebViewProvider();
        } catch (NoSuchMethodException e3) {
            throw new RuntimeException(e3);
        }
        provider = webViewProvider;
    }
}
