package app.links;

import android.net.Uri;

import app.gcs.transfer.UrlOpener;
import app.policy.AccessPolicy;

/**
 * Fixed to "https"; all policy and fallback behavior comes from SchemeLinkHandler, same as the
 * http handler.
 */
public final class HttpsLinkHandler extends app.links.SchemeLinkHandler {
    public HttpsLinkHandler(i.k.a.l_2<? super Uri, i.h_2> onHandled, i.k.a.l_2<? super LinkError, i.h_2> onError, AppLauncher systemAppStarter, AccessPolicy systemInteractionPolicies, UrlOpener openUrlClientHandler) {
        super("https", onHandled, onError, systemAppStarter, systemInteractionPolicies, openUrlClientHandler);
        i.k.b.i_2.d(onHandled, "onHandled");
        i.k.b.i_2.d(onError, "onError");
        i.k.b.i_2.d(systemAppStarter, "systemAppStarter");
        i.k.b.i_2.d(systemInteractionPolicies, "systemInteractionPolicies");
        i.k.b.i_2.d(openUrlClientHandler, "openUrlClientHandler");
    }
}
