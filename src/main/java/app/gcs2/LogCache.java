/*
 * Holds process-wide atomic counters: one integer and a string-keyed map of long counts.
 */
package app.gcs2;

import java.util.concurrent.atomic.AtomicInteger;

import com.google.common.util.concurrent.AtomicLongMap;

public class LogCache {
    public static AtomicInteger openedClients = new AtomicInteger(0);
    public static AtomicLongMap<String> cache = AtomicLongMap.create();
}
