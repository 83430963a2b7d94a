/*
 * Holds the asset loader a route points to; the field is final and set once.
 */
package matching;

import app.webview.AssetLoader;

/** What a matched route serves from. */
public final class RouteMatch {
    public final AssetLoader loader;

    public RouteMatch(AssetLoader assetLoader) {
        this.loader = assetLoader;
    }
}
