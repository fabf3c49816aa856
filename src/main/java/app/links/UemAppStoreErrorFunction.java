package app.links;

import com.garrobex.common.R;
import com.solmetro.utils.Application;

import app.analytics.AppUtils;
import app.gcs2.AppLog;

/**
 * Shows the wrong-link toast for every error type, then logs the error message; this toast passes
 * 1 where the other callbacks pass 0.
 */
public final class UemAppStoreErrorFunction extends i.k.b.h_2 implements i.k.a.l_2<LinkError, i.h_2> {
    public static final UemAppStoreErrorFunction INSTANCE = new UemAppStoreErrorFunction();

    public UemAppStoreErrorFunction() {
        super(1, LinkResolver.class, "onUemAppStoreError", "onUemAppStoreError(Lcom/garrobex/common/hyperlinks/LinkError;)V", 0);
    }

    @Override
    public Object c(Object p1) {
        LinkError p12 = (LinkError) p1;
        i.k.b.i_2.d(p12, "p1");
        LinkResolver linkResolver = LinkResolver.INSTANCE;
        i.k.b.i_2.d(p12, "linkError");
        AppUtils.showToast(Application.secureContext, R.string.common_wrong_link, 1);
        AppLog.logVerboseMessage(linkResolver, "LinkResolver", "Unable to UemAppStore link: " + p12.getMessage());
        return i.h_2.a;
    }
}
