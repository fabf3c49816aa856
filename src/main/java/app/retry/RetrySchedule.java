/*
 * Holds the per-attempt delays and the filter a retry uses; the static block builds a zero-attempt
 * schedule once, when the class initializes.
 */
package app.retry;

import java.util.List;

public class RetrySchedule<T> {

    static {
        RetryBuilder builder = new RetryBuilder<>();
        builder.attempts = 0;
        builder.build();
    }

    public Filter2<T> filter;
    public List<Long> delays;

    public RetrySchedule(List<Long> delays, Filter2<T> filter) {
        this.filter = filter;
        this.delays = delays;
    }
}
