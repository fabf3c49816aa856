package app.artifex;

import app.links.LinkError;
import app.links.LinkResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Error callback for the https handler. It forwards to the same showWebError method as http.
 */
public final class AltWebLinkErrorHandler implements Function1<LinkError, Unit> {
    public static final AltWebLinkErrorHandler INSTANCE = new AltWebLinkErrorHandler();

    public AltWebLinkErrorHandler() {
    }

    @Override
    public Unit invoke(LinkError linkError) {
        LinkResolver.INSTANCE.showWebError(linkError);
        return Unit.INSTANCE;
    }
}
