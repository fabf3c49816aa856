package app.artifex;

import app.links.LinkError;
import app.links.LinkResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Kotlin function object passed to the http handler. It forwards each link error to
 * LinkResolver.onWebLinkError.
 */
public final class WebLinkErrorHandler extends FunctionReferenceImpl implements Function1<LinkError, Unit> {
    public static final WebLinkErrorHandler INSTANCE = new WebLinkErrorHandler();

    public WebLinkErrorHandler() {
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
