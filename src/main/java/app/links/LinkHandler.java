package app.links;

import android.net.Uri;

/**
 * scheme is the key LinkRouter registers the handler under; the last constructor argument is
 * ignored.
 */
public abstract class LinkHandler {
    public final i.k.a.l_2<Uri, i.h_2> onHandled;
    public final String scheme;
    public final i.k.a.l_2<LinkError, i.h_2> onError;

    public LinkHandler(String scheme, i.k.a.l_2 onHandled, i.k.a.l_2 onError, i.k.b.f_2 $constructor_marker) {
        this.scheme = scheme;
        this.onHandled = onHandled;
        this.onError = onError;
    }

    public abstract void handleLink(Uri uri);
}
