/*
 * Continues a redirect inside the web view: http and https URLs are loaded directly, and any other
 * scheme is handed to SecureWebViewClient.shouldOverrideUrlLoading.
 */
package adal.ui;

import android.net.Uri;
import android.webkit.WebView;

public final class PostRedirectTask
implements Runnable {
    public final SecureWebViewClient client;
    public final Uri uri;
    public final WebView webView;

    public PostRedirectTask(SecureWebViewClient secureWebViewClient, Uri uri, WebView webView) {
        this.client = secureWebViewClient;
        this.uri = uri;
        this.webView = webView;
    }

    @Override
    public final void run() {
        SecureWebViewClient client = this.client;
        Uri uri = this.uri;
        WebView webView = this.webView;
        String url = uri.toString();
        // Only web URLs are loaded; anything else goes through the client's URL handling.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            client.shouldOverrideUrlLoading(webView, uri.toString());
        } else {
            webView.loadUrl(uri.toString());
        }
    }
}
