package app.links;

import android.net.Uri;

/**
 * Identical success logger; the argument must be a Uri or null, else ClassCastException.
 */
public final class UriLogFunctionC extends i.k.b.h_2 implements i.k.a.l_2<Uri, i.h_2> {
    public static final UriLogFunctionC INSTANCE = new UriLogFunctionC();

    public UriLogFunctionC() {
        super(1, LinkResolver.class, "uriLogger", "uriLogger(Landroid/net/Uri;)V", 0);
    }

    @Override
    public Object c(Object p1) {
        LinkResolver.INSTANCE.logUri((Uri) p1);
        return i.h_2.a;
    }
}
