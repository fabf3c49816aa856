package app.artifex;

import android.net.Uri;

import app.links.LinkResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Kotlin function object for the https handler. It logs each URI through LinkResolver.uriLogger.
 */
public final class AltWebUriLogger extends FunctionReferenceImpl implements Function1<Uri, Unit> {
    public static final AltWebUriLogger INSTANCE = new AltWebUriLogger();

    public AltWebUriLogger() {
        // Same reference description as the http logger, so both report the same target.
        super(1, LinkResolver.class, "uriLogger", "uriLogger(Landroid/net/Uri;)V", 0);
    }

    @Override
    public Unit invoke(Uri uri) {
        LinkResolver.INSTANCE.uriLogger(uri);
        return Unit.INSTANCE;
    }
}
