/*
 * Reports whether WebView multi-process mode is on. It returns false when the base feature is off
 * or the MULTI_PROCESS flag is absent, and otherwise returns the provider's answer. It throws when
 * the flag is set but the feature is unsupported.
 */
package app.webview;

import app.common.Entitlements;

public final class WebViewMultiProcessFeature extends Feature {
    @Override // app.webview.Feature
    public final boolean isEnabled() {
        if (!super.isEnabled()) {
            return false;
        }
        if (Entitlements.hasFlag("MULTI_PROCESS")) {
            if (!WebViewFeatures.MULTI_PROCESS.isSupported()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            return WebViewProviderHolder.provider.getStatics().isMultiProcessEnabled();
        }
        return false;
    }

    public WebViewMultiProcessFeature(String name, String key, int level) {
        super(name, key, level);
    }
}
