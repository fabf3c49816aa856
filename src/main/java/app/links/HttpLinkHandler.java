package app.links;

import android.net.Uri;

import app.gcs.transfer.UrlOpener;
import app.policy.AccessPolicy;

/**
 * Fixed to the "http" scheme; https needs its own handler because LinkRouter matches schemes by
 * exact string.
 */
public final class HttpLinkHandler extends app.links.SchemeLinkHandler {
    public HttpLinkHandler(i.k.a.l_2<? super Uri, i.h_2> onHandled, i.k.a.l_2<? super LinkError, i.h_2> onError, AppLauncher systemAppStarter, AccessPolicy systemInteractionPolicies, UrlOpener openUrlClientHandler) {
        super("http", onHandled, onError, systemAppStarter, systemInteractionPolicies, openUrlClientHandler);
        i.k.b.i_2.d(onHandled, "onHandled");
        i.k.b.i_2.d(onError, "onError");
        i.k.b.i_2.d(systemAppStarter, "systemAppStarter");
        i.k.b.i_2.d(systemInteractionPolicies, "systemInteractionPolicies");
        i.k.b.i_2.d(openUrlClientHandler, "openUrlClientHandler");
    }
}
