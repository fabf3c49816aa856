package app.links;

/**
 * Routes tel failures to showTelError; a non-LinkError argument throws ClassCastException.
 */
public final class TelLinkErrorFunction extends i.k.b.h_2 implements i.k.a.l_2<LinkError, i.h_2> {
    public static final TelLinkErrorFunction INSTANCE = new TelLinkErrorFunction();

    public TelLinkErrorFunction() {
        super(1, LinkResolver.class, "onTelLinkError", "onTelLinkError(Lcom/garrobex/common/hyperlinks/LinkError;)V", 0);
    }

    @Override
    public Object c(Object p1) {
        LinkError p = (LinkError) p1;
        i.k.b.i_2.d(p, "p1");
        LinkResolver.INSTANCE.showTelError(p);
        return i.h_2.a;
    }
}
