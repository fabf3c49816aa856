/*
 * Binds the shared SchemeLinkHandler policy logic to the "http" scheme, so LinkRouter files this
 * handler under "http". It adds no behaviour of its own; handleLink and openWebLink are inherited.
 */
package app.links;

import android.net.Uri;

import app.gcs.transfer.UrlOpener;
import app.policy.AccessPolicy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class HttpLinkHandler extends app.links.SchemeLinkHandler {
    public HttpLinkHandler(Function1<? super Uri, Unit> onHandled, Function1<? super LinkError, Unit> onError, AppLauncher systemAppStarter, AccessPolicy systemInteractionPolicies, UrlOpener openUrlClientHandler) {
        // The scheme is fixed here. The superclass constructor already rejects null arguments, so
        // the checks below repeat that after the fields are set.
        super("http", onHandled, onError, systemAppStarter, systemInteractionPolicies, openUrlClientHandler);
        Intrinsics.checkNotNullParameter(onHandled, "onHandled");
        Intrinsics.checkNotNullParameter(onError, "onError");
        Intrinsics.checkNotNullParameter(systemAppStarter, "systemAppStarter");
        Intrinsics.checkNotNullParameter(systemInteractionPolicies, "systemInteractionPolicies");
        Intrinsics.checkNotNullParameter(openUrlClientHandler, "openUrlClientHandler");
    }
}
