package app.links;

import android.net.Uri;

import app.gcs.transfer.UrlOpener;
import app.policy.AccessPolicy;

/**
 * Web-link handling driven by the hyperlink access policy; subclasses only fix the scheme.
 */
public abstract class SchemeLinkHandler extends LinkHandler {
    public final AppLauncher systemAppStarter;
    public final AccessPolicy systemInteractionPolicies;
    public final UrlOpener openUrlClientHandler;

    public SchemeLinkHandler(String scheme, i.k.a.l_2<? super Uri, i.h_2> onHandled, i.k.a.l_2<? super LinkError, i.h_2> onError, AppLauncher systemAppStarter, AccessPolicy systemInteractionPolicies, UrlOpener openUrlClientHandler) {
        super(scheme, onHandled, onError, null);
        i.k.b.i_2.d(scheme, "scheme");
        i.k.b.i_2.d(onHandled, "onHandled");
        i.k.b.i_2.d(onError, "onError");
        i.k.b.i_2.d(systemAppStarter, "systemAppStarter");
        i.k.b.i_2.d(systemInteractionPolicies, "systemInteractionPolicies");
        i.k.b.i_2.d(openUrlClientHandler, "openUrlClientHandler");
        this.systemAppStarter = systemAppStarter;
        this.systemInteractionPolicies = systemInteractionPolicies;
        this.openUrlClientHandler = openUrlClientHandler;
    }

    @Override
    public void handleLink(Uri uri) {
        i.k.b.i_2.d(uri, "link");
        // Must not be null: hashCode() on a null string throws NullPointerException.
        String hyperlinkAccessControl = this.systemInteractionPolicies.getHyperlinkAccessControl();
        // Each hash case re-checks with equals, so a colliding string falls through to the
        // unresolved path.
        switch (hyperlinkAccessControl.hashCode()) {
            case -1993396315:
                if (hyperlinkAccessControl.equals("hyperlinkAccessOff")) {
                    this.onError.c(new SchemeBlockedError(this.scheme));
                    return;
                }
                break;
            case -1665733932:
                if (hyperlinkAccessControl.equals("hyperlinkAccessOpen")) {
                    // Open policy: secure opener first, then any system browser, and only then an
                    // error.
                    if (this.openUrlClientHandler.openUrl(uri)) {
                        this.onHandled.c(uri);
                        return;
                    } else if (this.systemAppStarter.launchBrowser(uri)) {
                        this.onHandled.c(uri);
                        return;
                    } else {
                        this.onError.c(new AppNotInstalledError(this.scheme));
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
        // An unknown policy value is reported, yet the link still goes through the secure opener.
        this.onError.c(new PolicyUnresolvedError());
        openWebLink(uri);
    }

    /**
     * Secure path only: there is no system browser fallback, so failure becomes
     * SecureAppNotInstalledError.
     */
    public final void openWebLink(Uri uri) {
        if (this.openUrlClientHandler.openUrl(uri)) {
            this.onHandled.c(uri);
        } else {
            this.onError.c(new SecureAppNotInstalledError(this.scheme));
        }
    }
}
