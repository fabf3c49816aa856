package app.artifex;

import app.links.LinkError;
import app.links.LinkResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin function object passed to the http handler. It forwards each link error to
 * LinkResolver.showWebError.
 */
public final class WebLinkErrorHandler implements Function1<LinkError, Unit> {
    public static final WebLinkErrorHandler INSTANCE = new WebLinkErrorHandler();

    public WebLinkErrorHandler() {
    }

    @Override
    public Unit invoke(LinkError linkError) {
        LinkResolver.INSTANCE.showWebError(linkError);
        return Unit.INSTANCE;
    }
}
