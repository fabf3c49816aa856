/*
 * Handler callback bound to one token. Message 1 releases the token's request semaphore. Messages
 * 2 and 3 call requestToken with false and true respectively.
 */
package app.gcs2;

import android.os.Handler;
import android.os.Message;

import com.solmetro.utils.GdAuthToken;

public class TokenMessageHandler implements Handler.Callback {
    public final GdAuthToken token;

    public TokenMessageHandler(GdAuthToken token) {
        this.token = token;
    }

    @Override // android.os.Handler.Callback
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                AppLog.logVerboseMessage(this.token, "libgcs", "Failsafe releasing token request semaphore");
                // Each message 1 adds one permit, so posting it more than once over-releases the
                // semaphore.
                this.token.requestSemaphore.release();
                return true;
            case 2:
                GdAuthToken.requestToken(this.token, false);
                return true;
            case 3:
                GdAuthToken.requestToken(this.token, true);
                return true;
            default:
                // Every message, known or not, is reported as handled, so the Handler's own
                // handleMessage never runs.
                return true;
        }
    }
}
