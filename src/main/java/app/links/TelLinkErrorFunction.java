/*
 * Singleton one-argument function that forwards a LinkError to LinkResolver.showTelError, so it
 * can serve as a tel handler's error callback. It always returns Unit.
 */
package app.links;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class TelLinkErrorFunction extends FunctionReferenceImpl implements Function1 {
    public static final TelLinkErrorFunction INSTANCE = new TelLinkErrorFunction();

    public TelLinkErrorFunction() {
        super(1, LinkResolver.class, "onTelLinkError", "onTelLinkError(Lcom/garrobex/common/hyperlinks/LinkError;)V", 0);
    }

    @Override
    public Object invoke(Object p1) {
        // An argument that is not a LinkError fails this cast before any check runs.
        LinkError p = (LinkError) p1;
        Intrinsics.checkNotNullParameter(p, "p1");
        LinkResolver.INSTANCE.showTelError(p);
        return Unit.INSTANCE;
    }
}
