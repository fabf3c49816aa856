/*
 * Singleton one-argument function with the same behaviour as UriLogFunction: it casts its argument
 * to Uri, logs it through LinkResolver.logUri and returns Unit.
 */
package app.links;

import android.net.Uri;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class UriLogFunctionC extends FunctionReferenceImpl implements Function1 {
    public static final UriLogFunctionC INSTANCE = new UriLogFunctionC();

    public UriLogFunctionC() {
        super(1, LinkResolver.class, "uriLogger", "uriLogger(Landroid/net/Uri;)V", 0);
    }

    @Override
    public Object invoke(Object p1) {
        // An argument that is not a Uri fails the cast, while null passes through.
        LinkResolver.INSTANCE.logUri((Uri) p1);
        return Unit.INSTANCE;
    }
}
