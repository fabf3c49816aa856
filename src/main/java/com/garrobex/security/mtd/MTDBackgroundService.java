package com.garrobex.security.mtd;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import app.base.util.logging.LogUtil;
import app.core.security.mtd.collection.SensorCollector;
import app.core.security.mtd.collection.SensorRegistry;

import com.garrobex.security.mtd.datacollection.DataCollectionService;
import com.garrobex.security.mtd.policy.MTDPolicy;
import com.solmetro.gd.mtd.MTDManager;
import com.solmetro.gd.trace.Tracer;

/**
 * Data collection background service.
 */
public class MTDBackgroundService extends DataCollectionService {

    /**
     * Default sensor ID when an intent carries no SENSOR_ID extra.
     */
    public static final int INITIAL_VALUE = 0;

    /**
     * Stops the data collection background service if unneeded.
     *
     * @param ctx Context
     */
    public static void stopIfUnneeded(Context ctx) {

        // Log this call
        Tracer.trace(new Throwable(), "MBS", "");

        // If data collection is started but should not be running, then stop it
        final MTDManager mtd = MTDManager.getInstance();
        final MTDPolicy policy = mtd.getPolicy();
        // Stops only when collection is running and either the policy enables no collecting
        // feature or the manager no longer requires the background service.
        if (mtd.isDataCollectionStarted()
                && (!(policy.isDataCollectionEnabled() || policy.isApkScanningEnabled())
                || !mtd.isBackgroundServiceRequired())) {

            // Log we are stopping
            Tracer.trace(new Throwable(), "MBS", "");

            // stopService on a service that is not running has no effect.
            ctx.stopService(new Intent(ctx, MTDBackgroundService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Log
        Tracer.trace(new Throwable(), "DCSH", "");

        // Create the worker thread and associated handler
        HandlerThread thread = new HandlerThread("MTDBackgroundService.bg");
        // The thread must be started before its looper is read. getLooper waits until the started
        // thread has its looper.
        thread.start();

        // Create handler to tie to the thread
        handler = new Handler(thread.getLooper());

        // Log
        LogUtil.log("MBS", "");
    }

    public class LocalBinder extends Binder { }
    /**
     * Empty binder. Binding exposes no API and only keeps the service bound.
     */
    public final IBinder binder = new LocalBinder();

    @Override
    public void onHandleIntent(Intent intent)  {

        // Log
        LogUtil.log("MBS", "");

        // Handle data collection system messages
        if (intent != null && intent.getAction() != null) {

            // Log
            String action = intent.getAction();
            Tracer.trace(new Throwable(), "DCSH", "" + action);

            // Handle sensor collection
            if ("MTDBackgroundService.intent.action.SENSOR_POLLING".equals(action)) {

                // Process the sensor ID
                int nId = intent.getIntExtra("SENSOR_ID", INITIAL_VALUE);

                // Find an entry for this ID
                SensorCollector dc = SensorRegistry.sensors.get(nId);
                // Sensor IDs with no registry entry are ignored.
                if (dc != null) {

                    // Collect data of this type
                    collect(dc);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {

        // Log
        LogUtil.log("MBS", "");

        return binder;
    }

    @Override
    public void onDestroy()  {

        // Log
        LogUtil.log("MBS", "");

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)  {

        // Log
        Tracer.trace(new Throwable(), "MBS", "");

        // Each start request is queued with its flags rather than handled here.
        enqueueIntent(intent, flags);
        // The system restarts a killed service. A restart may bring a null intent, which
        // onHandleIntent ignores.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent)  {

        // Log
        LogUtil.log("MBS", "");

        return super.onUnbind(intent);
    }
}
