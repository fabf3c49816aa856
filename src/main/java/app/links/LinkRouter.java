/*
 * Routes a Uri to the LinkHandler registered for its scheme, kept in a HashMap keyed by the exact
 * scheme string. Handlers must be registered before dispatch, and canHandle lets callers test a
 * Uri first.
 */
package app.links;

import android.net.Uri;

import java.util.HashMap;
import kotlin.jvm.internal.Intrinsics;

public final class LinkRouter {
    public final HashMap<String, LinkHandler> handlers = new HashMap();

    public final boolean canHandle(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "link");
        String scheme = uri.getScheme();
        // Matching is case-sensitive on the scheme string, and a Uri without a scheme is never
        // handled.
        return scheme != null ? this.handlers.get(scheme) != null : false;
    }

    public final void register(LinkHandler linkHandler) {
        Intrinsics.checkNotNullParameter(linkHandler, "link");
        // Registering a second handler for the same scheme replaces the first.
        this.handlers.put(linkHandler.scheme, linkHandler);
    }

    public final void dispatch(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "link");
        String scheme = uri.getScheme();
        if (scheme != null) {
            LinkHandler linkHandler = this.handlers.get(scheme);
            // An unknown scheme is dropped, so neither callback fires.
            if (linkHandler != null) {
                linkHandler.handleLink(uri);
            }
        }
    }
}
