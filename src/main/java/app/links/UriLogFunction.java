/*
 * Singleton one-argument function that casts its argument to Uri and passes it to
 * LinkResolver.logUri, always returning Unit. A null argument is logged as an empty string.
 */
package app.links;

import android.net.Uri;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class UriLogFunction extends FunctionReferenceImpl implements Function1 {
    public static final UriLogFunction INSTANCE = new UriLogFunction();

    public UriLogFunction() {
        super(1, LinkResolver.class, "uriLogger", "uriLogger(Landroid/net/Uri;)V", 0);
    }

    @Override
    public Object invoke(Object p1) {
        // An argument that is not a Uri fails the cast, while null passes through.
        LinkResolver.INSTANCE.logUri((Uri) p1);
        return Unit.INSTANCE;
    }
}
