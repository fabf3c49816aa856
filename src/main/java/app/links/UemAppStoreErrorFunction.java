/*
 * Singleton one-argument function that treats every LinkError the same way: it shows the
 * common_wrong_link toast and logs the error's message at verbose level under the LinkResolver
 * tag. Unlike the tel and web variants, it does not branch on the error type.
 */
package app.links;

import com.garrobex.common.R;
import com.solmetro.utils.Application;

import app.analytics.AppUtils;
import app.gcs2.AppLog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class UemAppStoreErrorFunction extends FunctionReferenceImpl implements Function1 {
    public static final UemAppStoreErrorFunction INSTANCE = new UemAppStoreErrorFunction();

    public UemAppStoreErrorFunction() {
        super(1, LinkResolver.class, "onUemAppStoreError", "onUemAppStoreError(Lcom/garrobex/common/hyperlinks/LinkError;)V", 0);
    }

    @Override
    public Object invoke(Object p1) {
        LinkError p12 = (LinkError) p1;
        Intrinsics.checkNotNullParameter(p12, "p1");
        LinkResolver linkResolver = LinkResolver.INSTANCE;
        Intrinsics.checkNotNullParameter(p12, "linkError");
        AppUtils.showToast(Application.secureContext, R.string.common_wrong_link, 1);
        // getMessage returns the text the error's constructor built, such as the MessageLinkError
        // text from UemAppStoreHandler.
        AppLog.logVerboseMessage(linkResolver, "LinkResolver", "Unable to UemAppStore link: " + p12.getMessage());
        return Unit.INSTANCE;
    }
}
