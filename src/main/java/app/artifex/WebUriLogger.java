package app.artifex;

import android.net.Uri;

import app.links.LinkResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin function object that forwards each http URI to LinkResolver.logUri.
 */
public final class WebUriLogger implements Function1<Uri, Unit> {
    public static final WebUriLogger INSTANCE = new WebUriLogger();

    public WebUriLogger() {
    }

    @Override
    public Unit invoke(Uri uri) {
        LinkResolver.INSTANCE.logUri(uri);
        return Unit.INSTANCE;
    }
}
