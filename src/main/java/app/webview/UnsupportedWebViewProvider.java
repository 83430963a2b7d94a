package app.webview;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;

/**
 * Used when no WebView glue is present: no features, and no statics.
 */
public final class UnsupportedWebViewProvider implements WebViewProvider {
    @Override
    public String[] getWebViewFeatures() {
        return new String[0];
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }
}
