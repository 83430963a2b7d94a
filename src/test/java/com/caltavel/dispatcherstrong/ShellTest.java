/*
 * Robolectric tests for MainActivity's WebView shell and its NativeBridge: the start page and its
 * bridge, how AssetWebViewClient routes asset requests and link clicks, back handling, and the
 * bridge's theme, clipboard, email, file-save and print calls. Each test gets a MainActivity from
 * Fresh.start(0), that activity's WebView, and a new bridge over the activity. q fakes a
 * WebResourceRequest in which every method returns the parsed Uri. svgz builds a temporary zip
 * laid out like an APK, so that a real AssetManager can serve a gzipped asset.
 */
package com.caltavel.dispatcherstrong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.dispatch.AssetWebViewClient;
import app.webview.AssetLoader;
import matching.RouteMatch;
import matching.RouteRule;
import routing.RouteTable;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * The virtual host whose /assets/ paths the rules route to packaged assets.
     */
    static final String H = "appassets.androidplatform.net";
    MainActivity a;
    WebView w;
    NativeBridge b;

    @Before
    public void up() {
        Fresh.reset();
        a = Fresh.start(0);
        w = a.webView;
        b = new NativeBridge(a, a);
    }

    WebResourceRequest q(String u) {
        // Every call, getUrl included, returns the same Uri; a call that expects another return
        // type would throw ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, x) -> Uri.parse(u));
    }

    AssetWebViewClient c() {
        // The client MainActivity installed on its WebView, read back through the shadow.
        return (AssetWebViewClient) shadowOf(w).getWebViewClient();
    }

    // A client over an asset package holding one gzipped i.svgz.
    AssetWebViewClient svgz() throws Exception {
        File z = File.createTempFile("svgz", ".apk");
        try (ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(z))) {
            zo.putNextEntry(new ZipEntry("assets/i.svgz"));
            // The gzip stream writes into the zip entry, so the entry holds compressed bytes;
            // finish() writes the gzip trailer without closing zo, which the try block closes
            // afterwards.
            GZIPOutputStream g = new GZIPOutputStream(zo);
            g.write("<svg/>".getBytes());
            g.finish();
        }
        // The no-argument constructor and addAssetPath are called by reflection to point a new
        // AssetManager at the temporary zip.
        AssetManager am = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, z.getPath());
        // Only getAssets is overridden, so AssetLoader reads from the zip while everything else
        // comes from the activity.
        ContextWrapper cw = new ContextWrapper(a) {
            @Override
            public AssetManager getAssets() {
                return am;
            }
        };
        // The false flag here controls plain http; the test expects http requests on this host to
        // be refused while it is false.
        RouteRule rule = new RouteRule(H, "/assets/", false, new RouteMatch(new AssetLoader(cw)));
        return new AssetWebViewClient(a, new RouteTable(List.of(rule)));
    }

    // The shell's WebView, bridge, client and start page.
    @Test
    public void shellLoads() {
        assertTrue(w.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(w).getJavascriptInterface(NativeBridge.NAME) instanceof NativeBridge);
        assertNotNull(c());
        assertEquals(MainActivity.SHELL_URL, shadowOf(w).getLastLoadedUrl());
    }

    // Routed assets, .svgz gunzipped, missing asset, other host, plain http per rule, MIME types.
    @Test
    public void interceptServesAssets() throws Exception {
        WebResourceResponse r = c().shouldInterceptRequest(w, q(MainActivity.SHELL_URL));
        assertEquals("text/html", r.getMimeType());
        // The marker text shows that the body served is the shell page that calls back into the
        // bridge.
        assertTrue(new String(r.getData().readAllBytes()).contains("DispxNative.onShellReady()"));
        // A missing asset still gives a response, but one with null data rather than a null
        // response.
        assertNull(c().shouldInterceptRequest(w, q("https://" + H + "/assets/nope.js")).getData());
        // Another host gives null, so the WebView loads that request itself.
        assertNull(c().shouldInterceptRequest(w, q("https://example.org/assets/index.html")));
        String http = "http://" + H + "/assets/index.html";
        // With the default rule's http flag false, plain http on the asset host is not served.
        assertNull(c().shouldInterceptRequest(w, q(http)));
        RouteRule rule = new RouteRule(H, "/assets/", true, new RouteMatch(new AssetLoader(a)));
        assertNotNull(new AssetWebViewClient(a, new RouteTable(List.of(rule))).shouldInterceptRequest(w, q(http)).getData());
        // The .svgz body comes back gunzipped as the original <svg/> text.
        assertEquals("<svg/>", new String(svgz().shouldInterceptRequest(w, q("https://" + H + "/assets/i.svgz")).getData().readAllBytes()));
        // Pairs of file name and expected MIME type; "a.CSS" checks that the extension is matched
        // without regard to case, and a name with no extension falls back to text/plain.
        String[] t = {"a.js", "text/javascript", "a.CSS", "text/css", "a.json", "application/json",
                "a.svgz", "image/svg+xml", "a.png", "image/png", "a.txt", "text/plain", "a", "text/plain"};
        for (int i = 0; i < t.length; i += 2) assertEquals(t[i + 1], AssetLoader.mimeTypeFor(t[i]));
    }

    // Asset host stays, other links go to ACTION_VIEW, none taking it shows the toast.
    @Test
    public void linksLeaveTheApp() {
        // false leaves navigation on the asset host to the WebView.
        assertFalse(c().shouldOverrideUrlLoading(w, q("https://" + H + "/assets/x.html")));
        // true means the client handled the link itself by starting an ACTION_VIEW activity.
        assertTrue(c().shouldOverrideUrlLoading(w, q("https://example.org")));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.org", i.getDataString());
        // With activity checking on, nothing resolves the view intent, so the client shows the
        // link_not_handled toast and still returns true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(c().shouldOverrideUrlLoading(w, q("https://example.org")));
        assertEquals(a.getString(R.string.link_not_handled), ShadowToast.getTextOfLatestToast());
    }

    // Back walks history, then finishes.
    @Test
    public void backWalksHistory() {
        shadowOf(w).pushEntryToHistory(MainActivity.SHELL_URL);
        shadowOf(w).pushEntryToHistory("https://" + H + "/assets/b.html");
        // With two history entries the WebView can go back, so the press calls goBack and the
        // activity keeps running.
        a.onBackPressed();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // After one goBack only the start page is left, so the next press finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // Theme colours and copy.
    @Test
    public void themeAndCopy() {
        b.onThemeChanged("light");
        // Both system bars take the light colour; for the dark theme only the status bar is
        // checked.
        assertEquals(0xFFF4F1EA, a.getWindow().getStatusBarColor());
        assertEquals(0xFFF4F1EA, a.getWindow().getNavigationBarColor());
        b.onThemeChanged("dark");
        assertEquals(0xFF11161C, a.getWindow().getStatusBarColor());
        b.copyText("call 5");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is read back from the first item of the primary clip.
        assertEquals("call 5", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // A mailto intent; bad JSON and no mail app give false.
    @Test
    public void composeEmail() {
        // The address must appear both in the mailto data and in EXTRA_EMAIL.
        assertTrue(b.composeEmail("{\"to\":\"a@b.c\",\"subject\":\"S\",\"body\":\"B\"}"));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("a@b.c", i.getData().getSchemeSpecificPart());
        assertEquals("a@b.c", i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("S", i.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("B", i.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(b.composeEmail("{bad"));
        // With activity checking on, nothing handles SENDTO, so even valid JSON gives false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(b.composeEmail("{\"to\":\"a@b.c\"}"));
    }

    // A sanitized create-document request, bytes written to the picked file; bad base64 asks nothing.
    @Test
    public void saveFile() throws Exception {
        // A one-character string cannot decode as base64, so no document picker is started.
        b.saveFile("../r/a b.csv", "text/csv", "a");
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // Flag 0 is Base64.DEFAULT.
        b.saveFile("../r/a b.csv", "text/csv", Base64.encodeToString("x,1".getBytes(), 0));
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, i.getAction());
        // Only the last path segment is kept and its space becomes an underscore: "../r/a b.csv"
        // turns into "a_b.csv".
        assertEquals("a_b.csv", i.getStringExtra(Intent.EXTRA_TITLE));
        File f = File.createTempFile("exp", ".csv");
        // Delivering RESULT_OK with the temporary file's Uri makes the activity write the decoded
        // bytes into that file.
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertEquals("x,1", new String(Files.readAllBytes(f.toPath())));
    }

    // The laid-out HTML becomes a print job named after the brand.
    @Test
    public void printHtml() {
        b.printHtml("<p>r</p>", "Shift");
        // The activity keeps the off-screen print WebView here until the page has loaded.
        WebView v = a.printView;
        assertEquals("<p>r</p>", shadowOf(v).getLastLoadDataWithBaseURL().data);
        WebViewClient wc = shadowOf(v).getWebViewClient();
        // onPageFinished is called directly to trigger the print step, after which the activity
        // must drop its printView reference.
        wc.onPageFinished(v, null);
        assertNull(a.printView);
    }
}
