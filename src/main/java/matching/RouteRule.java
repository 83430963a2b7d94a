/*
 * An immutable holder whose four final fields are set once in the constructor; the class does no
 * matching itself.
 */
package matching;

/** URLs on authority whose path starts with pathPrefix go to match; plain http only with allowHttp. */
public final class RouteRule {
    public final String authority;
    public final String pathPrefix;
    public final boolean allowHttp;
    public final RouteMatch match;

    public RouteRule(String authority2, String pathPrefix2, boolean allowHttp2, RouteMatch routeMatch) {
        this.authority = authority2;
        this.pathPrefix = pathPrefix2;
        this.allowHttp = allowHttp2;
        this.match = routeMatch;
    }
}
