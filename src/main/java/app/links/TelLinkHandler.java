/*
 * Handles tel links. If the access policy allows the native dialer, it asks the AppLauncher to
 * open the dialer, calling onHandled on success or reporting AppNotInstalledError when no dialer
 * resolves. Otherwise it reports SchemeBlockedError without launching anything.
 */
package app.links;

import android.content.Intent;
import android.net.Uri;

import app.policy.AccessPolicy;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class TelLinkHandler extends LinkHandler {
    public final AppLauncher systemAppStarter;
    public final AccessPolicy systemInteractionPolicies;

    public TelLinkHandler(Function1<? super Uri, Unit> onHandled, Function1<? super LinkError, Unit> onError, AppLauncher systemAppStarter, AccessPolicy systemInteractionPolicies) {
        super("tel", onHandled, onError, null);
        Intrinsics.checkNotNullParameter(onHandled, "onHandled");
        Intrinsics.checkNotNullParameter(onError, "onError");
        Intrinsics.checkNotNullParameter(systemAppStarter, "systemAppStarter");
        Intrinsics.checkNotNullParameter(systemInteractionPolicies, "systemInteractionPolicies");
        this.systemAppStarter = systemAppStarter;
        this.systemInteractionPolicies = systemInteractionPolicies;
    }

    @Override
    public void handleLink(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "link");
        // The policy is checked on every link, before any app lookup, so a blocked scheme never
        // reaches the PackageManager.
        if (this.systemInteractionPolicies.isNativeDialerAccessible()) {
            Intent dial_intent = new Intent("android.intent.action.DIAL");
            dial_intent.setData(uri);
            // IntentAppLauncher returns false when no activity resolves a DIAL intent for this
            // Uri, and that false becomes AppNotInstalledError below.
            if (this.systemAppStarter.launchDialer(uri)) {
                this.onHandled.invoke(uri);
            } else {
                this.onError.invoke(new AppNotInstalledError(this.scheme));
            }
        } else {
            this.onError.invoke(new SchemeBlockedError(this.scheme));
        }
    }
}
