/*
 * Singleton one-argument function with the same behaviour as WebLinkErrorFunction: it forwards a
 * LinkError to LinkResolver.showWebError and returns Unit.
 */
package app.links;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class WebLinkErrorFunctionB extends FunctionReferenceImpl implements Function1 {
    public static final WebLinkErrorFunctionB INSTANCE = new WebLinkErrorFunctionB();

    public WebLinkErrorFunctionB() {
        super(1, LinkResolver.class, "onWebLinkError", "onWebLinkError(Lcom/garrobex/common/hyperlinks/LinkError;)V", 0);
    }

    @Override
    public Object invoke(Object p1) {
        // An argument that is not a LinkError fails this cast, and null is rejected by the check
        // that follows.
        LinkError p = (LinkError) p1;
        Intrinsics.checkNotNullParameter(p, "p1");
        LinkResolver.INSTANCE.showWebError(p);
        return Unit.INSTANCE;
    }
}
