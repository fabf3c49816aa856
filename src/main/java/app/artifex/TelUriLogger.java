package app.artifex;

import android.net.Uri;

import app.links.LinkResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Kotlin function object for the tel handler. It logs each URI through LinkResolver.uriLogger.
 */
public final class TelUriLogger extends FunctionReferenceImpl implements Function1<Uri, Unit> {
    public static final TelUriLogger INSTANCE = new TelUriLogger();

    public TelUriLogger() {
        super(1, LinkResolver.class, "uriLogger", "uriLogger(Landroid/net/Uri;)V", 0);
    }

    @Override
    public Unit invoke(Uri uri) {
        LinkResolver.INSTANCE.uriLogger(uri);
        return Unit.INSTANCE;
    }
}
