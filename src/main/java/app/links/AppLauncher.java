/*
 * Starts a dialer or browser for a Uri, reporting whether one launched.
 */
package app.links;

import android.net.Uri;

public interface AppLauncher {

    boolean launchDialer(Uri uri);

    boolean launchBrowser(Uri uri);
}
