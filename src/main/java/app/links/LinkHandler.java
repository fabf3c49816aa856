/*
 * Base for handlers that each serve one scheme. It holds the scheme that LinkRouter uses as its
 * key, plus the success and error callbacks that subclasses invoke from handleLink.
 */
package app.links;

import android.net.Uri;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public abstract class LinkHandler {
    public final Function1<Uri, Unit> onHandled;
    public final String scheme;
    public final Function1<LinkError, Unit> onError;

    public LinkHandler(String scheme, Function1 onHandled, Function1 onError, DefaultConstructorMarker $constructor_marker) {
        this.scheme = scheme;
        this.onHandled = onHandled;
        this.onError = onError;
    }

    /**
     * Implementations report the outcome through onHandled or onError rather than through a return
     * value.
     */
    public abstract void handleLink(Uri uri);
}
