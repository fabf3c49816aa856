package app.gems;

import com.solmetro.gd.utility.GDAuthTokenCallback;

/**
 * Token callback class
 *
 */
public class TokenCallback implements GDAuthTokenCallback {

    /**
     * GDAuthTokenCallback listener for the result.
     *
     * @param errorCode     Contains the error code, if there was an error.
     * @param errorMessage  Contains a message, if there was an error.
     */
    @Override
    public void onGDAuthTokenFailure(int errorCode, String errorMessage) {
        holder.latch.countDown();
    }

    @Override
    public void onGDAuthTokenSuccess(String s) {
        holder.token.set(s);
        holder.latch.countDown();
    }

    public final TokenHolder holder;

    /**
     * Constructor for callback class
     */
    public TokenCallback(TokenHolder holder) {
        this.holder = holder;
    }
}
