package app.gcs2;

public class StringChecks {

    /**
     * True when the address ends in ":" and a port number, as "host:8080" or "https://host:443".
     */
    public static boolean hasPort(String address) {
        return address != null && address.trim().matches(".*:\\d+");
    }

    /**
     * True for an http or https address with a host, as "https://login.example.com/tenant".
     */
    public static boolean isValidUrl(String url) {
        return android.webkit.URLUtil.isNetworkUrl(url) && !android.text.TextUtils.isEmpty(android.net.Uri.parse(url).getHost());
    }
}
