package app.core;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

import app.webview.WebViewProvider;

/**
 * Kind 11 (the only kind used) wraps the WebView glue's boundary factory.
 */
public final class RouteTable implements WebViewProvider {
    public final int kind;
    public final WebViewProviderFactoryBoundaryInterface factory;

    public RouteTable(int kind, WebViewProviderFactoryBoundaryInterface factory) {
        this.kind = kind;
        this.factory = factory;
    }

    @Override
    public String[] getWebViewFeatures() {
        return this.factory.getSupportedFeatures();
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        return BoundaryInterfaceReflectionUtil.castToSuppLibClass(StaticsBoundaryInterface.class, this.factory.getStatics());
    }
}
