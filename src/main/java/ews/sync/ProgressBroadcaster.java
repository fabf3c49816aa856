/*
 * A Kotlin Function1 singleton that ItemsSync passes to ItemsSyncTask as its progress callback.
 * Each invoke sends a PullSyncing local broadcast carrying the count.
 */
package ews.sync;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;

import com.solmetro.utils.Application;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Broadcasts the number of items synced so far.
 */
public final class ProgressBroadcaster extends Lambda<Unit> implements Function1<Integer, Unit> {
    public static final ProgressBroadcaster INSTANCE = new ProgressBroadcaster();

    @Override
    public Unit invoke(Integer count) {
        // Unboxing means a null count would throw NullPointerException.
        int syncCount = count.intValue();
        Intent intent = new Intent("com.solmetro.sync.connection.PullSyncing");
        // SyncState and CredentialsError carry the same fixed values in every progress broadcast;
        // only SyncCount changes.
        intent.putExtra("com.solmetro.sync.connection.SyncState", 2);
        intent.putExtra("com.solmetro.sync.connection.SyncCount", syncCount);
        intent.putExtra("com.solmetro.sync.connection.CredentialsError", 0);
        LocalBroadcastManager.getInstance(Application.secureContext).sendBroadcast(intent);
        return Unit.INSTANCE;
    }

    public ProgressBroadcaster() {
        // Arity 1 matches the single Integer parameter of Function1.
        super(1);
    }
}
