package app.artifex;

import android.net.Uri;

import app.links.LinkResolver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin function object for the mailto handler. It logs each URI through LinkResolver.logUri.
 */
public final class MailToUriLogger implements Function1<Uri, Unit> {
    public static final MailToUriLogger INSTANCE = new MailToUriLogger();

    public MailToUriLogger() {
    }

    @Override
    public Unit invoke(Uri uri) {
        LinkResolver.INSTANCE.logUri(uri);
        return Unit.INSTANCE;
    }
}
