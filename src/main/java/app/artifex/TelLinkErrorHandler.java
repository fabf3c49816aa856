package app.artifex;

import app.links.LinkError;
import app.links.LinkResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Error callback for the tel handler. It forwards each link error to LinkResolver.showTelError.
 */
public final class TelLinkErrorHandler implements Function1<LinkError, Unit> {
    public static final TelLinkErrorHandler INSTANCE = new TelLinkErrorHandler();

    public TelLinkErrorHandler() {
    }

    @Override
    public Unit invoke(LinkError linkError) {
        LinkResolver.INSTANCE.showTelError(linkError);
        return Unit.INSTANCE;
    }
}
