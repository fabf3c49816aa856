/*
 * WebView cookie-removal callback that only logs when the result is not a confirmed success; a
 * true result produces no output.
 */
package app.gcs2;

import android.webkit.ValueCallback;

import com.solmetro.utils.GCSWebView;

public final class CookieClearCallback implements ValueCallback {
    public final GCSWebView webView;

    @Override
    public final void onReceiveValue(Object arg1) {
        Boolean b = ((Boolean)arg1);
        // A null result counts as failure, the same as false, so both are logged.
        if (b == null || !b.booleanValue()) {
        	AppLog.logVerboseMessage(webView, "GCSWebView", "Can't delete WebView cookies");
        }
    }

    public CookieClearCallback(GCSWebView webView) {
        this.webView = webView;
    }
}
