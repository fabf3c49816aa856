/*
 * Shared handling for web schemes: it reads the hyperlink access policy on each call and chooses
 * how the Uri is opened. "hyperlinkAccessOff" reports SchemeBlockedError. "hyperlinkAccessOpen"
 * tries the UrlOpener, then the system browser through AppLauncher, and reports
 * AppNotInstalledError if both fail. "hyperlinkAccessSecure" uses only the UrlOpener. Any other
 * value reports PolicyUnresolvedError and then still takes the UrlOpener path.
 */
package app.links;

import android.net.Uri;

import app.gcs.transfer.UrlOpener;
import app.policy.AccessPolicy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public abstract class SchemeLinkHandler extends LinkHandler {
    public final AppLauncher systemAppStarter;
    public final AccessPolicy systemInteractionPolicies;
    public final UrlOpener openUrlClientHandler;

    public SchemeLinkHandler(String scheme, Function1<? super Uri, Unit> onHandled, Function1<? super LinkError, Unit> onError, AppLauncher systemAppStarter, AccessPolicy systemInteractionPolicies, UrlOpener openUrlClientHandler) {
        super(scheme, onHandled, onError, null);
        Intrinsics.checkNotNullParameter(scheme, "scheme");
        Intrinsics.checkNotNullParameter(onHandled, "onHandled");
        Intrinsics.checkNotNullParameter(onError, "onError");
        Intrinsics.checkNotNullParameter(systemAppStarter, "systemAppStarter");
        Intrinsics.checkNotNullParameter(systemInteractionPolicies, "systemInteractionPolicies");
        Intrinsics.checkNotNullParameter(openUrlClientHandler, "openUrlClientHandler");
        this.systemAppStarter = systemAppStarter;
        this.systemInteractionPolicies = systemInteractionPolicies;
        this.openUrlClientHandler = openUrlClientHandler;
    }

    @Override
    public void handleLink(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "link");
        // Read on every link, so a policy change takes effect on the next link without rebuilding
        // the handler.
        String hyperlinkAccessControl = this.systemInteractionPolicies.getHyperlinkAccessControl();
        // Each hash case confirms the exact string with equals. A value that shares a hash but
        // differs in text falls through to the default path at the end.
        switch (hyperlinkAccessControl.hashCode()) {
            case -1993396315:
                if (hyperlinkAccessControl.equals("hyperlinkAccessOff")) {
                    this.onError.invoke(new SchemeBlockedError(this.scheme));
                    return;
                }
                break;
            case -1665733932:
                if (hyperlinkAccessControl.equals("hyperlinkAccessOpen")) {
                    // The UrlOpener is tried first; the system browser is only a fallback when it
                    // returns false.
                    if (this.openUrlClientHandler.openUrl(uri)) {
                        this.onHandled.invoke(uri);
                        return;
                    } else if (this.systemAppStarter.launchBrowser(uri)) {
                        this.onHandled.invoke(uri);
                        return;
                    } else {
                        this.onError.invoke(new AppNotInstalledError(this.scheme));
                    }return;
                }
                break;
            case 1356801409:
                if (hyperlinkAccessControl.equals("hyperlinkAccessSecure")) {
                    openWebLink(uri);
                    return;
                }
                break;
        }
        // Reached for any unmatched value. The error callback fires first, and then openWebLink
        // calls onHandled or onError again, so one link produces two callbacks here.
        this.onError.invoke(new PolicyUnresolvedError());
        openWebLink(uri);
    }

    /**
     * Uses only the UrlOpener, never the system browser. On failure it reports
     * SecureAppNotInstalledError, which showWebError turns into the no-secure-browser toast.
     */
    public final void openWebLink(Uri uri) {
        if (this.openUrlClientHandler.openUrl(uri)) {
            this.onHandled.invoke(uri);
        } else {
            this.onError.invoke(new SecureAppNotInstalledError(this.scheme));
        }
    }
}
