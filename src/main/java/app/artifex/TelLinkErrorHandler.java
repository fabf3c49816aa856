package app.artifex;

import app.links.LinkError;
import app.links.LinkResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Error callback for the tel handler. It forwards each link error to LinkResolver.onTelLinkError.
 */
public final class TelLinkErrorHandler extends FunctionReferenceImpl implements Function1<LinkError, Unit> {
    public static final TelLinkErrorHandler INSTANCE = new TelLinkErrorHandler();

    public TelLinkErrorHandler() {
        // Describes a one-argument reference for reflection and equality; invoke performs the
        // actual call.
        super(1, LinkResolver.class, "onTelLinkError", "onTelLinkError(Lcom/garrobex/common/hyperlinks/LinkError;)V", 0);
    }

    @Override
    public Unit invoke(LinkError linkError) {
        LinkResolver.INSTANCE.onTelLinkError(linkError);
        return Unit.INSTANCE;
    }
}
