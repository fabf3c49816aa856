package email.autodiscover;

import android.os.Bundle;

import app.gcs2.GcsException;
import app.gcs2.NoAuthTokenException;
import app.servers.discovery.GemsClient;

import org.json.JSONObject;

/**
 * The user's mail settings kept on the GEMS settings server ("Server" is the Exchange server).
 */
public class GemsSettings {

    /**
     * Asks the settings server for the user's mail settings through the app's GEMS client.
     */
    public static Bundle load() throws GcsException, NoAuthTokenException {
        JSONObject settings = new GemsClient("/jsonstore/email/settings", 30000, GemsSettings.class, GemsAutoDiscover.TAG, 3).sendJson(null);
        Bundle bundle = new Bundle();
        bundle.putString("Server", settings.optString("Server", null));
        return bundle;
    }
}
