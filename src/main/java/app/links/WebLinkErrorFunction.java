package app.links;

/**
 * Delegates to showWebError; the argument must be a LinkError, otherwise the cast throws.
 */
public final class WebLinkErrorFunction extends i.k.b.h_2 implements i.k.a.l_2<LinkError, i.h_2> {
    public static final WebLinkErrorFunction INSTANCE = new WebLinkErrorFunction();

    public WebLinkErrorFunction() {
        super(1, LinkResolver.class, "onWebLinkError", "onWebLinkError(Lcom/garrobex/common/hyperlinks/LinkError;)V", 0);
    }

    @Override
    public Object c(Object p1) {
        LinkError p = (LinkError) p1;
        i.k.b.i_2.d(p, "p1");
        LinkResolver.INSTANCE.showWebError(p);
        return i.h_2.a;
    }
}
