/*
 * Collects response headers under case-insensitive names. When the settings ask for it,
 * content-security-policy and public-key-pins headers are dropped. The parameters of Content-Type
 * are kept apart as a charset string instead of being stored.
 */
package adal.ui;

import app.gcs2.AppLog;

import java.util.HashMap;
import java.util.Map;

public final class ResponseHeaders {
    public String charset;
    public final WebViewSettings settings;
    public final HashMap<String, String> headers;

    public ResponseHeaders() {
        settings = null;
        headers = new HashMap<>();
    }

    /**
     * Linear scan comparing names while ignoring case; returns the first match or null, so a
     * lookup of "content-length" finds "Content-Length".
     */
    public final Map.Entry<String, String> findHeader(String key) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (kotlin.text.StringsKt.equals(entry.getKey(), key, true)) {
                return entry;
            }
        }
        return null;
    }

    public final String putHeader(String key, String value) {
        WebViewSettings settings = this.settings;
        // Stripping needs non-null settings with stripContentSecurityPolicy set to TRUE; the
        // no-argument constructor leaves settings null, so nothing is dropped.
        boolean blockContentSecurityPolicy =
                (settings != null ? Boolean.TRUE.equals(settings.options.get("stripContentSecurityPolicy")) : false)
                && (kotlin.text.StringsKt.startsWith(key, "content-security-policy", true)
                || kotlin.text.StringsKt.startsWith(key, "public-key-pins", true));
        String previous = null;
        if (blockContentSecurityPolicy) {
            AppLog.logErrorMessage(this, "adal-ui", "Skipping response header " + key + " " + value + ".");
        } else if (kotlin.text.StringsKt.equals(key, "Content-Type", true)) {
            // Special handling for Content-Type charset.
            int separator = value.indexOf(';');
            // For "text/html; charset=utf-8" the separator is 9, so charset becomes
            // "charset=utf-8"; a leading or trailing ';' leaves charset unchanged.
            if (separator > 0 && separator + 1 < value.length()) {
                charset = value.substring(separator + 1).trim();
            }
        } else {
            HashMap<String, String> headers = this.headers;
            Map.Entry<String, String> entry = findHeader(key);
            if (entry != null && entry.getKey() != null) {
                // Reusing the stored spelling replaces the old value instead of adding a second
                // entry that differs only in case.
                key = entry.getKey();
            }
            previous = headers.put(key, value);
        }
        return previous;
    }

    @Override
    public String toString() {
        return headers.toString();
    }

    public ResponseHeaders(WebViewSettings settings) {
        this.settings = settings;
        headers = new HashMap<>();
    }
}
