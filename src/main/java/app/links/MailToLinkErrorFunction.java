package app.links;

import com.garrobex.common.R;
import com.solmetro.utils.Application;

import app.analytics.AppUtils;

/**
 * Callback for mailto failures: only a missing secure mail app shows a toast; other errors are
 * dropped silently.
 */
public final class MailToLinkErrorFunction extends i.k.b.h_2 implements i.k.a.l_2<LinkError, i.h_2> {
    public static final MailToLinkErrorFunction INSTANCE = new MailToLinkErrorFunction();

    public MailToLinkErrorFunction() {
        super(1, LinkResolver.class, "onMailToLinkError", "onMailToLinkError(Lcom/garrobex/common/hyperlinks/LinkError;)V", 0);
    }

    @Override
    public Object c(Object p1) {
        LinkError p = (LinkError) p1;
        i.k.b.i_2.d(p, "p1");
        i.k.b.i_2.d(p, "linkError");
        if (p instanceof SecureAppNotInstalledError) {
            AppUtils.showToast(Application.secureContext, R.string.common_error_no_secure_email, 0);
        }
        return i.h_2.a;
    }
}
