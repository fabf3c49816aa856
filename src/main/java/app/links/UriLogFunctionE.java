package app.links;

import android.net.Uri;

/**
 * Success logger like the others; casting a non-Uri argument throws ClassCastException.
 */
public final class UriLogFunctionE extends i.k.b.h_2 implements i.k.a.l_2<Uri, i.h_2> {
    public static final UriLogFunctionE INSTANCE = new UriLogFunctionE();

    public UriLogFunctionE() {
        super(1, LinkResolver.class, "uriLogger", "uriLogger(Landroid/net/Uri;)V", 0);
    }

    @Override
    public Object c(Object p1) {
        LinkResolver.INSTANCE.logUri((Uri) p1);
        return i.h_2.a;
    }
}
