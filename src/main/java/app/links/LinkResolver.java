/*
 * Singleton helper that turns link outcomes into user feedback. It maps LinkError subclasses to
 * toasts or verbose logs for web and tel links, and logs each opened Uri. The
 * FunctionReferenceImpl classes in this package call into INSTANCE, so these methods can serve as
 * handler callbacks.
 */
package app.links;

import android.net.Uri;

import com.garrobex.common.R;
import com.solmetro.utils.Application;

import app.analytics.AppUtils;
import app.gcs2.AppLog;
import kotlin.jvm.internal.Intrinsics;

public final class LinkResolver {
    public static final LinkResolver INSTANCE = new LinkResolver();

    public final void showWebError(LinkError linkError) {
        Intrinsics.checkNotNullParameter(linkError, "linkError");
        // The types are tested in this order. A LinkError of any other type, such as
        // MessageLinkError, gives no toast and no log.
        if (linkError instanceof PolicyUnresolvedError) {
            // This case only logs; SchemeLinkHandler still tries to open the link after reporting
            // it.
            AppLog.logVerboseMessage(this, "LinkResolver", "Can't resolve policy for web links");
        } else if (linkError instanceof SchemeBlockedError) {
            showToast(R.string.common_error_access_denied);
        } else if (linkError instanceof AppNotInstalledError) {
            showToast(R.string.common_error_access_denied);
        } else if (linkError instanceof SecureAppNotInstalledError) {
            showToast(R.string.common_error_no_secure_browser_for_url);
        }
    }

    public final void showTelError(LinkError linkError) {
        Intrinsics.checkNotNullParameter(linkError, "linkError");
        // Tel errors use different toasts from web errors. SecureAppNotInstalledError and any
        // other type fall through silently.
        if (linkError instanceof PolicyUnresolvedError) {
            AppLog.logVerboseMessage(this, "LinkResolver", "Can't resolve policy for tel links");
        } else if (linkError instanceof SchemeBlockedError) {
            showToast(R.string.common_error_no_dialer);
        } else if (linkError instanceof AppNotInstalledError) {
            showToast(R.string.common_app_not_found);
        }
    }

    public final void showToast(int textId) {
        AppUtils.showToast(Application.secureContext, textId, 0);
    }

    public final void logUri(Uri uri) {
        String str;
        // A null Uri, or one whose toString is null, is logged as an empty string instead of
        // failing.
        if (uri != null) {
            str = uri.toString();
            if (str == null) {
                str = "";
            }
        } else {
            str = "";
        }
        // The Uri text passes through AppLog.describe before it goes into the message.
        AppLog.logErrorWithTag(this, "LinkResolver", "Successfully opened " + AppLog.describe(str) + " link");
    }
}
