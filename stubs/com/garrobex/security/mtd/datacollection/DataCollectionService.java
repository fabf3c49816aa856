// Stand-in for the container SDK's threat-defence data collection.
package com.garrobex.security.mtd.datacollection;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;

import app.core.security.mtd.collection.SensorCollector;

/** Handles each started intent on the subclass's handler, one at a time. */
public abstract class DataCollectionService extends Service {
    public Handler handler;

    public abstract void onHandleIntent(Intent intent);

    public void enqueueIntent(final Intent intent, int flags) {
        handler.post(() -> onHandleIntent(intent));
    }

    public void collect(SensorCollector collector) {
        collector.collect();
    }
}
