/*
 * Drives the app's WebView: pages fade in when loaded, requests to registered routes are answered
 * from bundled assets, and links leaving the asset host are handed to other apps. The route table
 * is scanned in order for each request, and the first matching rule with a non-null match supplies
 * the loader. The activity's lastTimestamp, shared with this client, limits how often a delayed
 * flush task is posted after page loads.
 */
package app.dispatch;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.webkit.WebViewClientCompat;

import com.caltavel.dispatcherstrong.MainActivity;
import com.caltavel.dispatcherstrong.R;

import kotlin.jvm.internal.Intrinsics;
import matching.RouteMatch;
import matching.RouteRule;
import routing.RouteTable;
import app.webview.AssetLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

public final class AssetWebViewClient extends WebViewClientCompat {
    public final MainActivity activity;
    public final RouteTable routes;

    public AssetWebViewClient(MainActivity mainActivity, RouteTable routeTable) {
        this.activity = mainActivity;
        this.routes = routeTable;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "view");
        webView.animate().alpha(1.0f).setDuration(220).start();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Throttles the flush task to at most one per 10,000 ms of uptime; a page that finishes 4
        // s after the last scheduled one posts nothing.
        if (elapsedRealtime - activity.lastTimestamp >= 10000) {
            activity.lastTimestamp = SystemClock.elapsedRealtime();
            webView.postDelayed(new FlushTask(1, webView), 1200);
        }
    }

    // Serves requests matching a registered route from the bundled assets; returns null for all others.
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        WebResourceResponse response;
        RouteRule next = null;
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        Uri url = webResourceRequest.getUrl();
        List list = this.routes.rules;
        RouteMatch routeMatch = null;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            next = (RouteRule) it.next();
            Objects.requireNonNull(next);
            // Plain http requests only match rules that allow http; the authority must be equal
            // and the path must start with the rule's prefix.
            if (!url.getScheme().equals("http") || next.allowHttp) {
                if ((url.getScheme().equals("http") || url.getScheme().equals("https")) && url.getAuthority().equals(next.authority) && url.getPath().startsWith(next.pathPrefix)) {
                    routeMatch = next.match;
                    if (routeMatch != null) {
                        break;
                    }
                }
            }
        }
        if (routeMatch != null) {
            // replaceFirst treats the prefix as a regular expression; with prefix "/app" the path
            // "/app/index.html" leaves "/index.html".
            String replaceFirst = url.getPath().replaceFirst(next.pathPrefix, "");
            try {
                AssetLoader assetLoader = routeMatch.loader;
                Objects.requireNonNull(assetLoader);
                // A single leading slash is dropped unless the path is just "/", so "/index.html"
                // opens "index.html".
                String substring = (replaceFirst.length() <= 1 || replaceFirst.charAt(0) != '/') ? replaceFirst : replaceFirst.substring(1);
                InputStream stream = assetLoader.context.getAssets().open(substring, AssetManager.ACCESS_STREAMING);
                // Files ending in .svgz are gunzipped on the fly so the WebView receives plain SVG
                // data.
                if (substring.endsWith(".svgz")) {
                    stream = new GZIPInputStream(stream);
                }
                return new WebResourceResponse(AssetLoader.mimeTypeFor(replaceFirst), null, stream);
            } catch (IOException e) {
                Log.e("WebViewAssetLoader", "Error opening asset path: " + replaceFirst, e);
                // A non-null empty response keeps the WebView from loading the URL itself when the
                // asset cannot be opened.
                response = new WebResourceResponse(null, null, null);
            }
        } else {
            response = null;
        }
        return response;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        Uri url = webResourceRequest.getUrl();
        String host = url.getHost();
        // Links on the asset host load in the WebView; any other URL goes to an ACTION_VIEW intent
        // and is never loaded here, even when no app can open it and a toast is shown instead.
        if (Intrinsics.areEqual(host, "appassets.androidplatform.net")) {
            return false;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW", url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Throwable unused) {
            String string = activity.getString(R.string.link_not_handled);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            activity.showToast(string);
        }
        return true;
    }
}
