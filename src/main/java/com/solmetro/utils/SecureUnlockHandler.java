package com.solmetro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives the container's authorization broadcast and unlocks its listener once.
 */
public class SecureUnlockHandler extends BroadcastReceiver {

    public interface UnlockListener {
        void onUnlocked();
    }

    public final Context context;
    public final UnlockListener listener;
    public final AtomicBoolean unlocked = new AtomicBoolean();

    public SecureUnlockHandler(Context context, UnlockListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        unlock();
    }

    /**
     * Calls onUnlocked on the first call only, and stops receiving.
     */
    public void unlock() {
        if (unlocked.compareAndSet(false, true)) {
            context.unregisterReceiver(this);
            listener.onUnlocked();
        }
    }
}
