package app.artifex;

import android.net.Uri;

import app.links.LinkResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin function object for the tel handler. It logs each URI through LinkResolver.logUri.
 */
public final class TelUriLogger implements Function1<Uri, Unit> {
    public static final TelUriLogger INSTANCE = new TelUriLogger();

    public TelUriLogger() {
    }

    @Override
    public Unit invoke(Uri uri) {
        LinkResolver.INSTANCE.logUri(uri);
        return Unit.INSTANCE;
    }
}
