package app.webview;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;

/**
 * What the app asks of the installed WebView.
 */
public interface WebViewProvider {
    String[] getWebViewFeatures();

    StaticsBoundaryInterface getStatics();
}
