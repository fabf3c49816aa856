/*
 * Error callback passed to the mailto handler. It shows a short toast saying that no secure email
 * app is available, and only for that error type.
 */
package app.artifex;

import android.widget.Toast;

import app.links.LinkError;
import app.links.LinkResolver;
import app.links.SecureAppNotInstalledError;
import app.analytics.AppUtils;

import com.solmetro.utils.Application;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MailToLinkErrorHandler implements Function1<LinkError, Unit> {
    public static final MailToLinkErrorHandler INSTANCE = new MailToLinkErrorHandler();

    public MailToLinkErrorHandler() {
    }

    @Override
    public Unit invoke(LinkError linkError) {
        // Every other LinkError subtype is ignored without any message or log.
        if (linkError instanceof SecureAppNotInstalledError) {
            AppUtils.showToast(Application.secureContext, com.garrobex.common.R.string.common_error_no_secure_email, Toast.LENGTH_SHORT);
        }
        return Unit.INSTANCE;
    }
}
