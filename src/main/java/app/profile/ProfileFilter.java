/*
 * Retry filter that accepts a result only if it is a successful HttpResult.
 */
package app.profile;

import http.codec.HttpResult;
import app.retry.Filter2;

public class ProfileFilter implements Filter2 {

    public ProfileFilter(ProfileResponseListener listener) {
    }

    @Override
    public boolean accept(Object result) {
        return ((HttpResult) result).isSuccessful();
    }
}
