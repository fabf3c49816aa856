package app.links;

import android.net.Uri;

/**
 * Another identical success logger delegating to logUri; null logs as an empty string.
 */
public final class UriLogFunctionD extends i.k.b.h_2 implements i.k.a.l_2<Uri, i.h_2> {
    public static final UriLogFunctionD INSTANCE = new UriLogFunctionD();

    public UriLogFunctionD() {
        super(1, LinkResolver.class, "uriLogger", "uriLogger(Landroid/net/Uri;)V", 0);
    }

    @Override
    public Object c(Object p1) {
        LinkResolver.INSTANCE.logUri((Uri) p1);
        return i.h_2.a;
    }
}
