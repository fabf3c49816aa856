/*
 * Stores the negotiated Exchange version as an int code, plus a last-update timestamp, in the
 * private EXCHANGE_PREFS SharedPreferences. VersionNegotiator reads both to decide whether to
 * renegotiate.
 */
package exchange.version.state;

import android.content.Context;
import android.content.SharedPreferences;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

public class VersionPrefs {
    public final CacheLock lock = new CacheLock();
    public final SharedPreferences preferences;
    public UpdateLock updateLock;

    public VersionPrefs(Context context) {
        this.preferences = context.getSharedPreferences("EXCHANGE_PREFS", Context.MODE_PRIVATE);
        this.updateLock = new UpdateLock();
    }

    public ExchangeVersion getVersion() {
        // -1 marks a missing entry, and like any unlisted code it returns null, which
        // VersionNegotiator treats as needing negotiation.
        int versionInt = preferences.getInt("EXCHANGE_VERSION_KEY", -1);

        // Versions are stored as int codes; unknown codes map to null. The code 2013, stored
        // before, reads as the highest version the library can request.
        switch (versionInt) {
        case 2013:
        case 22010:
            return ExchangeVersion.Exchange2010_SP2;
        case 12010:
            return ExchangeVersion.Exchange2010_SP1;
        case 2010:
            return ExchangeVersion.Exchange2010;
        case 12007:
            return ExchangeVersion.Exchange2007_SP1;
        }
        return null;
    }

    public void setVersion(ExchangeVersion version) {
        SharedPreferences.Editor editor = preferences.edit();

        // Exchange2010, null and any enum value without a case keep 2010. For example,
        // Exchange2010_SP2 becomes 22010 and reads back as Exchange2010_SP2.
        int versionInt = 2010;
        if (version != null) {
            switch (version) {
            case Exchange2007_SP1:
                versionInt = 12007;
                break;
            case Exchange2010_SP1:
                versionInt = 12010;
                break;
            case Exchange2010_SP2:
                versionInt = 22010;
                break;
            }
        }
        editor.putInt("EXCHANGE_VERSION_KEY", versionInt);

        // Every write stamps the time, which starts the 12-hour freshness window. apply writes to
        // disk asynchronously, but later reads through this SharedPreferences instance see the new
        // values.
        editor.putLong("EXCHANGE_LAST_UPDATE", System.currentTimeMillis());
        editor.apply();
    }
}
