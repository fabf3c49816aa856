package email.autodiscover;

import android.os.Bundle;

import app.gcs2.GcsException;
import app.gcs2.NoAuthTokenException;

/**
 * The user's mail settings kept on the GEMS settings server ("Server" is the Exchange server).
 */
public class GemsSettings {

    /**
     * The GEMS client (app.gems) is not in the build yet, so no request can be sent: the settings
     * are reported as unavailable and autodiscovery goes on with the container's policy.
     */
    public static Bundle load() throws GcsException, NoAuthTokenException {
        throw new GcsException("GEMS mail settings can't be requested: no GEMS client");
    }
}
