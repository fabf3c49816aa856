/*
 * Singleton one-argument function that takes a LinkError and shows the
 * common_error_no_secure_email toast for SecureAppNotInstalledError. It does nothing for any other
 * error. Unlike the tel and web variants, it does this inline rather than through LinkResolver.
 */
package app.links;

import com.garrobex.common.R;
import com.solmetro.utils.Application;

import app.analytics.AppUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class MailToLinkErrorFunction extends FunctionReferenceImpl implements Function1 {
    public static final MailToLinkErrorFunction INSTANCE = new MailToLinkErrorFunction();

    public MailToLinkErrorFunction() {
        // Describes this object as a one-argument reference owned by LinkResolver, with the given
        // name and signature.
        super(1, LinkResolver.class, "onMailToLinkError", "onMailToLinkError(Lcom/garrobex/common/hyperlinks/LinkError;)V", 0);
    }

    @Override
    public Object invoke(Object p1) {
        // The cast throws ClassCastException for an argument that is not a LinkError.
        LinkError p = (LinkError) p1;
        Intrinsics.checkNotNullParameter(p, "p1");
        Intrinsics.checkNotNullParameter(p, "linkError");
        if (p instanceof SecureAppNotInstalledError) {
            AppUtils.showToast(Application.secureContext, R.string.common_error_no_secure_email, 0);
        }
        return Unit.INSTANCE;
    }
}
