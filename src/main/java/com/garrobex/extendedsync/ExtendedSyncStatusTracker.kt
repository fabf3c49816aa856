/*
 * Keeps the latest ExtendedSync status from local broadcasts and passes each change to registered
 * listeners. The constructor sets status to FINISHED, creates the listener list and registers an
 * anonymous receiver for one action. Each matching intent replaces status with its serializable
 * extra and then calls every listener in list order. Listeners added after construction still get
 * later events, because the list is read on each broadcast.
 */
package com.garrobex.extendedsync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.tasks.status.ExtendedSyncStatus
import app.tasks.status.StatusListener

/**
 * An ExtendedSyncStatusTracker allows to track ExtendedSync status changes.
 *
 * [ExtendedSyncStatusTracker.status] - current status information.
 * [ExtendedSyncStatusTracker.listeners] - listeners notified on every status change event.
 * [StatusListener] - call-back interface.
 */
class ExtendedSyncStatusTracker(context: Context) {
    var status: ExtendedSyncStatus
    val listeners: MutableList<StatusListener>

    init {
        status = ExtendedSyncStatus.FINISHED
        listeners = ArrayList()
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.solmetro.sync.connection.PullExtendedSync")
        localBroadcastManager.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                intent?.let {
                    if (intent.action == "com.solmetro.sync.connection.PullExtendedSync") {
                        // The field is set before any listener runs, so a listener that reads
                        // status sees the same value it is passed.
                        status = intent.getSerializableExtra("com.solmetro.sync.connection.ExtendedSyncState") as ExtendedSyncStatus
                        for (listener in listeners) {
                            listener.onStatusChanged(status)
                        }
                    }
                }
            }
        }, intentFilter)
    }
}
