/*
 * Implements AppLauncher with Android intents started from the held Context: a DIAL intent for
 * phone links and a browser selector intent for web links. Each method asks the PackageManager
 * whether any activity can take the intent. When none can, it returns false without starting
 * anything.
 */
package app.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import kotlin.jvm.internal.Intrinsics;

public final class IntentAppLauncher implements AppLauncher {
    public final Context context;

    public IntentAppLauncher(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @Override
    public boolean launchDialer(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "link");
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setData(uri);
        // resolveActivity returns null when no installed activity matches. Returning false here
        // lets the caller report AppNotInstalledError instead of startActivity throwing
        // ActivityNotFoundException.
        if ((intent.resolveActivity(this.context.getPackageManager()) != null ? 1 : 0) == 0) {
            return false;
        }
        this.context.startActivity(intent);
        return true;
    }

    @Override
    public boolean launchBrowser(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "link");
        // A Uri with a null or empty authority is rejected before any intent is built.
        if (TextUtils.isEmpty(uri.getAuthority())) {
            return false;
        }
        // The selector asks for the main activity of an app in the APP_BROWSER category, so the
        // link goes to a browser app rather than to any VIEW handler.
        Intent intent = Intent.makeMainSelectorActivity("android.intent.action.MAIN", "android.intent.category.APP_BROWSER");
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        intent.setData(uri);
        // NEW_TASK lets startActivity work when the held Context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(this.context.getPackageManager()) == null) {
            return false;
        }
        this.context.startActivity(intent);
        return true;
    }
}
