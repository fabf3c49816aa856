/*
 * Retry filter that accepts only non-null successful results; JsonStore uses it when creating a
 * missing entry.
 */
package app.gems;

import http.codec.HttpResult;
import app.retry.Filter2;

/**
 * Filter accepting only successful results
 *
 */
public class ExistingEntryFilter implements Filter2<HttpResult> {

    @Override
    public boolean accept(HttpResult result) {
        return result != null && result.isSuccessful();
    }

}
