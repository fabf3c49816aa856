/*
 * Creates daemon threads at priority 2, each named with a fixed prefix and a running number.
 */
package email.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory that creates named threads.
 */
public class NamedThreadFactory implements ThreadFactory {
    public final String namePrefix;
    public final AtomicInteger threadCounter;
    public final int priority;
    public final boolean daemon;

    public NamedThreadFactory(final String name) {
        // Names run prefix-1, prefix-2 and so on, numbered for each factory from 1.
        this.namePrefix = name + "-";
        this.daemon = true;
        // Priority 2 is below the normal thread priority of 5, and daemon threads do not keep the
        // JVM running.
        this.priority = 2;
        this.threadCounter = new AtomicInteger(1);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setName(namePrefix + threadCounter.getAndIncrement());
        t.setPriority(priority);
        t.setDaemon(daemon);
        return t;
    }
}
