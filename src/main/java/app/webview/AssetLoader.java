package app.webview;

import android.content.Context;

/**
 * Opens the app's bundled assets for AssetWebViewClient.
 */
public final class AssetLoader {
    public final Context context;

    public AssetLoader(Context context2) {
        this.context = context2;
    }

    /** MIME type by file ending; anything unknown is plain text. */
    public static String mimeTypeFor(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.ROOT);
        switch (ext) {
            case "html":
            case "htm":
                return "text/html";
            case "js":
                return "text/javascript";
            case "css":
                return "text/css";
            case "json":
                return "application/json";
            case "svg":
            case "svgz":
                return "image/svg+xml";
            case "png":
                return "image/png";
            default:
                return "text/plain";
        }
    }
}
