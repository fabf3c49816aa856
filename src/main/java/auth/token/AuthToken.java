/*
 * Fetches a token by starting an asynchronous GDUtility request and blocking until TokenHolder's
 * latch is released. All fetches lock TokenHolder.INSTANCE, so one caller at a time resets and
 * reads the shared token and latch. The constructor's value is sent as the server address.
 */
package auth.token;

import app.gems.TokenCallback;
import app.gems.TokenHolder;

import com.solmetro.gd.utility.GDUtility;

import java.util.concurrent.CountDownLatch;

public class AuthToken {
    public final String token;

    public AuthToken(String token) {
        this.token = token;
    }

    public String fetchToken() {
        String serverAddress = token;
        String result;
        synchronized (TokenHolder.INSTANCE) {
            // Cleared before the request so a token left by an earlier fetch is not returned.
            TokenHolder.INSTANCE.token.set(null);
            TokenHolder.INSTANCE.latch = new CountDownLatch(1);
            new GDUtility().getGDAuthToken("", serverAddress, new TokenCallback(TokenHolder.INSTANCE));

            // blocks until the callback counts the latch down
            try {
                TokenHolder.INSTANCE.latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // After an interrupt the token is still read, and may be null.
                e.printStackTrace();
            }
            result = TokenHolder.INSTANCE.token.get();
        }
        return result;
    }
}
