package app.gcs2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import b.d.b.f.a.a;

public class LogCache {
    public static AtomicInteger counter = new AtomicInteger(0);
    /**
     * A shared counter starting at 0 and a cache backed by a ConcurrentHashMap.
     */
    public static a<String> cache = new a<>(new ConcurrentHashMap<>());
}
