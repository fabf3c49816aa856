package app.links;

import android.content.Intent;
import android.net.Uri;

import app.policy.AccessPolicy;

/**
 * tel links go only to the system dialer, with no secure-app path.
 */
public final class TelLinkHandler extends LinkHandler {
    public final AppLauncher systemAppStarter;
    public final AccessPolicy systemInteractionPolicies;

    public TelLinkHandler(i.k.a.l_2<? super Uri, i.h_2> onHandled, i.k.a.l_2<? super LinkError, i.h_2> onError, AppLauncher systemAppStarter, AccessPolicy systemInteractionPolicies) {
        super("tel", onHandled, onError, null);
        i.k.b.i_2.d(onHandled, "onHandled");
        i.k.b.i_2.d(onError, "onError");
        i.k.b.i_2.d(systemAppStarter, "systemAppStarter");
        i.k.b.i_2.d(systemInteractionPolicies, "systemInteractionPolicies");
        this.systemAppStarter = systemAppStarter;
        this.systemInteractionPolicies = systemInteractionPolicies;
    }

    @Override
    public void handleLink(Uri uri) {
        i.k.b.i_2.d(uri, "link");
        if (this.systemInteractionPolicies.isNativeDialerAccessible()) {
            Intent dial_intent = new Intent("android.intent.action.DIAL");
            dial_intent.setData(uri);
            // Only the dialer launch decides the outcome; the number itself is passed through
            // unchecked.
            if (this.systemAppStarter.launchDialer(uri)) {
                this.onHandled.c(uri);
            } else {
                this.onError.c(new AppNotInstalledError(this.scheme));
            }
        } else {
            this.onError.c(new SchemeBlockedError(this.scheme));
        }
    }
}
