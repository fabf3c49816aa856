package app.artifex;

import android.net.Uri;

import app.links.LinkResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Kotlin function object that forwards each http URI to LinkResolver.uriLogger.
 */
public final class WebUriLogger extends FunctionReferenceImpl implements Function1<Uri, Unit> {
    public static final WebUriLogger INSTANCE = new WebUriLogger();

    public WebUriLogger() {
        // Arity 1 plus the name and signature describe the reference; the call itself goes through
        // invoke below.
        super(1, LinkResolver.class, "uriLogger", "uriLogger(Landroid/net/Uri;)V", 0);
    }

    @Override
    public Unit invoke(Uri uri) {
        LinkResolver.INSTANCE.uriLogger(uri);
        return Unit.INSTANCE;
    }
}
