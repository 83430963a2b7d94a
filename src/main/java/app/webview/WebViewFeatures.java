package app.webview;

public abstract class WebViewFeatures {
    // Renderers run out of process from Android O (API 26) on.
    public static final Feature MULTI_PROCESS = new WebViewMultiProcessFeature("MULTI_PROCESS", "MULTI_PROCESS", 26);
}
