package app.artifex;

import app.links.LinkError;
import app.links.LinkResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Error callback for the https handler. It forwards to the same onWebLinkError method as http.
 */
public final class AltWebLinkErrorHandler extends FunctionReferenceImpl implements Function1<LinkError, Unit> {
    public static final AltWebLinkErrorHandler INSTANCE = new AltWebLinkErrorHandler();

    public AltWebLinkErrorHandler() {
        // Describes a one-argument reference for reflection and equality; invoke performs the
        // actual call.
        super(1, LinkResolver.class, "onWebLinkError", "onWebLinkError(Lcom/garrobex/common/hyperlinks/LinkError;)V", 0);
    }

    @Override
    public Unit invoke(LinkError linkError) {
        LinkResolver.INSTANCE.onWebLinkError(linkError);
        return Unit.INSTANCE;
    }
}
