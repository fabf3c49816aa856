/*
 * Receives the result of the asynchronous cookie removal started by
 * AdalManager.clearCookiesAndCache, and logs a verbose note when the reported value is false or
 * null.
 */
package adal.ui;

import android.webkit.ValueCallback;

import app.gcs2.AppLog;

public final class CookieDeleteCallback
implements ValueCallback {
    public final AdalManager manager;

    public CookieDeleteCallback(AdalManager adalManager) {
        this.manager = adalManager;
    }

    @Override
    public final void onReceiveValue(Object object) {
        AdalManager manager = this.manager;
        Boolean removed = (Boolean) object;
        if (removed == null || !removed) {
            AppLog.logVerboseMessage(manager, "sync", "Can't delete ADAL cookies");
        }
    }
}
