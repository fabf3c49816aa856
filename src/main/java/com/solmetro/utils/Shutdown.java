package com.solmetro.utils;

import android.content.Context;

import app.gcs2.PrefsStore;
import app.gcs2.ServiceLocator;
import app.gcs2.ServiceShutdown;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Quits the app on the user's request: records the time, runs the registered callbacks, then
 * stops the services and ends the process on a thread of its own.
 */
public class Shutdown {

    /**
     * Held weakly: a callback whose owner is gone is skipped.
     */
    public final Collection<WeakReference<Runnable>> callbacks = new ConcurrentLinkedQueue<>();

    public final AtomicBoolean shuttingDown = new AtomicBoolean();

    public boolean isShuttingDown() {
        return shuttingDown.get();
    }

    /**
     * Only the first call does anything.
     */
    public void execute(Context context) {
        if (!shuttingDown.compareAndSet(false, true)) {
            return;
        }
        PrefsStore prefs = ServiceLocator.get(PrefsStore.class);
        if (prefs != null && prefs.preferences.get() != null) {
            prefs.preferences.get().edit().putLong("lastQuitByUserTime", System.currentTimeMillis()).commit();
        }
        for (WeakReference<Runnable> reference : callbacks) {
            Runnable callback = reference.get();
            if (callback != null) {
                callback.run();
            }
        }
        new Thread(new ServiceShutdown(this), "Shutdown").start();
    }
}
