/*
 * Runnable that calls GdAuthToken.requestToken with the stored token and true, the same call
 * TokenMessageHandler makes for message 3.
 */
package app.gcs2;

import com.solmetro.utils.GdAuthToken;

public class ReleaseTokenTask implements Runnable {
    public final GdAuthToken token;

    public ReleaseTokenTask(GdAuthToken token) {
        this.token = token;
    }

    @Override // java.lang.Runnable
    public void run() {
        GdAuthToken.requestToken(this.token, true);
    }
}
