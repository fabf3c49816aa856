/*
 * Retry schedule whose filter is always wrapped in SecurityFilter, so every result is first
 * checked for code 3001. newBuilder returns a Builder whose createSchedule override makes build
 * produce this type with the builder's delays.
 */
package app.retry;

import app.contacts.model.IndexedLabel;
import app.gems.TokenHolder;
import http.codec.HttpResult;

import java.util.List;

public class SecurityRetrySchedule extends RetrySchedule<HttpResult> {

    public SecurityRetrySchedule(List<Long> delays, Filter2<HttpResult> filter) {
        super(delays, new SecurityFilter(filter));
    }

    public static class SecurityFilter implements Filter2<HttpResult> {
        public Filter2<HttpResult> filter;

        public SecurityFilter(Filter2<HttpResult> filter) {
            this.filter = filter;
        }

        @Override
        public boolean accept(HttpResult value) {
            // Parses the body as IndexedLabel; a null result or any other index falls through to
            // the wrapped filter, which then decides alone.
            IndexedLabel result = value.parseBody(IndexedLabel.class);
            // Code 3001 clears the stored token and is never accepted
            if (result != null && result.index == 3001) {
                TokenHolder.INSTANCE.token.set(null);
                return false;
            }
            return filter.accept(value);
        }
    }

    public static RetryBuilder<HttpResult> newBuilder() {
        return new Builder();
    }

    public static class Builder extends RetryBuilder<HttpResult> {
        /**
         * Private, so instances come only from newBuilder.
         */
        private Builder() {}

        @Override
        public RetrySchedule<HttpResult> createSchedule(int attempts, Filter2<HttpResult> filter) {
            return new SecurityRetrySchedule(delaysFor(attempts), filter);
        }
    }
}
