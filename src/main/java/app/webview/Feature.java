package app.webview;

import android.os.Build;

import java.util.Arrays;

/**
 * A WebView feature: name for display, key as the WebView provider lists it, level as the first SDK
 * with it.
 */
public class Feature {
    public final String name;
    public final String key;
    public final int level;

    public Feature(String name, String key, int level) {
        this.name = name;
        this.key = key;
        this.level = level;
    }

    public boolean isEnabled() {
        return Build.VERSION.SDK_INT >= this.level;
    }

    public boolean isSupported() {
        return Arrays.asList(WebViewProviderHolder.provider.getWebViewFeatures()).contains(this.key);
    }
}
