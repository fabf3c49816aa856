package app.links;

import android.net.Uri;

/**
 * Same as UriLogFunction: logs the opened link via LinkResolver.logUri, null tolerated.
 */
public final class UriLogFunctionB extends i.k.b.h_2 implements i.k.a.l_2<Uri, i.h_2> {
    public static final UriLogFunctionB INSTANCE = new UriLogFunctionB();

    public UriLogFunctionB() {
        super(1, LinkResolver.class, "uriLogger", "uriLogger(Landroid/net/Uri;)V", 0);
    }

    @Override
    public Object c(Object p1) {
        LinkResolver.INSTANCE.logUri((Uri) p1);
        return i.h_2.a;
    }
}
