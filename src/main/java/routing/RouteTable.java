/*
 * Keeps the passed list itself, so later changes to that list show through.
 */
package routing;

import java.util.List;

/** The WebView's routes, tried in order. */
public final class RouteTable {
    public final List rules;

    public RouteTable(List list) {
        this.rules = list;
    }
}
