package app.artifex;

import android.net.Uri;

import app.links.LinkResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin function object for the https handler. It logs each URI through LinkResolver.logUri.
 */
public final class AltWebUriLogger implements Function1<Uri, Unit> {
    public static final AltWebUriLogger INSTANCE = new AltWebUriLogger();

    public AltWebUriLogger() {
    }

    @Override
    public Unit invoke(Uri uri) {
        LinkResolver.INSTANCE.logUri(uri);
        return Unit.INSTANCE;
    }
}
