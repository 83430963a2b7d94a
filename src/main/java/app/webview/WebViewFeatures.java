package app.webview;

import org.chromium.support_lib_boundary.util.Features;

public abstract class WebViewFeatures {
    // Renderers run out of process from Android O (API 26) on; the provider lists the query's key.
    public static final Feature MULTI_PROCESS = new WebViewMultiProcessFeature("MULTI_PROCESS", Features.MULTI_PROCESS_QUERY, 26);
}
