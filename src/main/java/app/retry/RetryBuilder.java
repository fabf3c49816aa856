/*
 * Builds retry schedules from one process-wide list of delays in milliseconds. The static block
 * fills the list, and addDelays can extend it. build passes the instance's attempts and filter to
 * createSchedule, which subclasses override to return their own schedule type. delaysFor cuts or
 * pads the shared list to the attempt count.
 */
package app.retry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RetryBuilder<T> {

    /**
     * Shared by every builder, so appending here changes all later schedules.
     */
    public static List<Long> delays = new ArrayList<>();

    static {
        addDelays(TimeUnit.SECONDS,
                65, 65,
                120, 120, 120,
                300, 300, 300);
        addDelays(TimeUnit.HOURS,
                3);
    }

    public int attempts = 0;

    public Filter2<T> filter = Filter2.ACCEPT_ALL;

    public static void addDelays(TimeUnit unit, long... delays) {
        for (long value : delays) {
            RetryBuilder.delays.add(unit.toMillis(value));
        }
    }

    public RetrySchedule<T> build() {
        return createSchedule(attempts, filter);
    }

    public RetrySchedule<T> createSchedule(int attempts, Filter2<T> filter) {
        return new RetrySchedule<>(delaysFor(attempts), filter);
    }

    /**
     * With the nine default entries, attempts 3 gives 65000, 65000, 120000, and attempts 11 gives
     * all nine plus two more copies of 10800000; attempts 0 gives an empty list.
     */
    public List<Long> delaysFor(int attempts) {
        List<Long> result = new ArrayList<>(attempts);

        result.addAll(delays.subList(0, Math.min(attempts, delays.size())));
        // Attempts beyond the configured delays repeat the last delay
        int extra = attempts - delays.size();
        if (extra > 0) {
            result.addAll(Collections.nCopies(extra, delays.get(delays.size() - 1)));
        }
        return result;
    }
}
