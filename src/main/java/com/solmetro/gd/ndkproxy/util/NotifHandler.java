/*
 * Turns the current MTD policy into a set of registered, scheduled data collection sensors on the
 * shared ResponseHolder, then starts a collection task if none is running. checkConfig gets the
 * policy from zgfkv.ugpnv(). For each sensor it either lazily creates that sensor's static
 * singleton, registers it and schedules it with the policy's poll start and interval, or
 * unregisters its SensorType. resume, sleep and updateStatusByValues all run the same
 * TaskManagerImpl prepare-then-apply sequence on the application context. Every method here that
 * takes a Context overwrites it with the value returned by prepare, so the caller's context is
 * never used.
 */
package com.solmetro.gd.ndkproxy.util;

import android.content.Context;
import android.os.AsyncTask;

import app.mtd.data.collection.TaskManager;
import app.mtd.data.collection.TaskManagerImpl;
import app.mtd.data.collection.sensor.AnalyticsIdentitySensor;
import app.mtd.data.collection.sensor.AppsSensor;
import app.mtd.data.collection.sensor.BatchData;
import app.mtd.data.collection.sensor.BatterySensor;
import app.mtd.data.collection.sensor.CertificatesSensor;
import app.mtd.data.collection.sensor.FilesSensor;
import app.mtd.data.collection.sensor.LogsSensor;
import app.mtd.data.collection.sensor.NetworkingSensor;
import app.mtd.data.collection.sensor.NslookupCallback;
import app.mtd.data.collection.sensor.ProcDataSensor;
import app.mtd.data.collection.sensor.PropertiesSensor;
import app.mtd.data.collection.sensor.ResponseHolder;
import app.mtd.data.collection.sensor.SecureWebViewClient;
import app.mtd.data.collection.sensor.Sensor;
import app.mtd.data.collection.sensor.SensorType;
import app.mtd.data.collection.sensor.ThreadsSensor;

import com.garrobex.security.mtd.MTDScan$Status;
import com.garrobex.security.mtd.MTDScan$Type;
import com.garrobex.security.mtd.policy.MTDPolicy;
import com.solmetro.gd.ojllp.zgfkv;
import com.solmetro.gd.uxx.psj;
import com.solmetro.gt.context.GTBaseContext;

import java.util.HashMap;
import java.util.Objects;

public class NotifHandler {

    /**
     * Implemented in native code; nothing in this class calls it.
     */
    public native void init();

    /**
     * Safe to call repeatedly: each call re-registers and reschedules every enabled sensor and
     * unregisters every disabled one, so sensor state follows the policy read in this call.
     */
    public void checkConfig(Context context) {
        // The caller's context is replaced here. The cast throws ClassCastException if
        // TaskManager.getInstance() returns any other implementation.
        context = ((TaskManagerImpl) TaskManager.getInstance()).prepare(GTBaseContext.getInstance().getApplicationContext());
        psj.eahy(new Throwable(), "MA", "" + context);
        HashMap<Integer, Sensor> sensors = ResponseHolder.sensors;
        psj.eahy(new Throwable(), "DCSM", "");
        zgfkv policyManager = zgfkv.ugpnv();
        // The policy is fetched before the gate below is checked, so it is read even when no
        // sensor work follows.
        MTDPolicy policy = policyManager.eahy(true);
        // Sensor work happens only when tdoao() is true and pmopa() is false; otherwise only the
        // refresh in the final else branch can run.
        if (policyManager.tdoao() && !policyManager.pmopa()) {
            // A running holder is refreshed before any register or unregister call in this pass.
            if (ResponseHolder.isRunning())
                ResponseHolder.getInstance().refresh(context);
            // Register or unregister each data collection sensor according to the policy
            if (policy.isApkSideloadEnabled() || (policy.isDataCollectionEnabled() && policy.isDataCollectionAnalyticsIdentitySensorEnabled())) {
                // The identity sensor is kept whenever APK sideload is enabled, regardless of the
                // data collection flags. Exceptions here are passed to psj.eahy instead of
                // propagating, so later sensors are still configured.
                final ResponseHolder holder = ResponseHolder.getInstance();
                try {
                    // The singleton is created once and reused on later calls; every sensor block
                    // below follows the same pattern.
                    if (AnalyticsIdentitySensor.instance == null) {
                        AnalyticsIdentitySensor.instance = new AnalyticsIdentitySensor();
                    }
                    holder.register(AnalyticsIdentitySensor.instance);
                    holder.schedule(SensorType.ANALYTICS_IDENTITY, policy.getDataCollectionAnalyticsIdentitySensorPollStart(), policy.getDataCollectionAnalyticsIdentitySensorPollInterval());
                } catch (Exception e) {
                    psj.eahy("DCSM", "", e);
                }
            } else {
                ResponseHolder.getInstance().unregister(SensorType.ANALYTICS_IDENTITY);
            }
            // The apps sensor stays active when sideload or APK scanning is enabled, even if data
            // collection is off.
            if (policy.isApkSideloadEnabled() || policy.isApkScanningEnabled() || (policy.isDataCollectionEnabled() && policy.isDataCollectionAppsSensorEnabled())) {
                final ResponseHolder holder = ResponseHolder.getInstance();
                if (AppsSensor.instance == null) {
                    AppsSensor.instance = new AppsSensor();
                }
                // Unlike the identity block, an exception from register or schedule here leaves
                // checkConfig, skipping every later sensor and the task start.
                holder.register(AppsSensor.instance);
                holder.schedule(SensorType.APPLICATIONS_SENSOR, policy.getDataCollectionAppsSensorPollStart(), policy.getDataCollectionAppsSensorPollInterval());
            } else {
                ResponseHolder.getInstance().unregister(SensorType.APPLICATIONS_SENSOR);
            }
            // The battery, threads, files, properties, libraries and device security blocks each
            // require data collection plus their own flag, with no other policy switch enabling
            // them.
            if (policy.isDataCollectionEnabled() && policy.isDataCollectionBatterySensorEnabled()) {
                final ResponseHolder holder = ResponseHolder.getInstance();
                if (BatterySensor.instance == null) {
                    BatterySensor.instance = new BatterySensor();
                }
                holder.register(BatterySensor.instance);
                holder.schedule(SensorType.BATTERY_SENSOR, policy.getDataCollectionBatterySensorPollStart(), policy.getDataCollectionBatterySensorPollInterval());
            } else {
                ResponseHolder.getInstance().unregister(SensorType.BATTERY_SENSOR);
            }
            if (policy.isDataCollectionEnabled() && policy.isDataCollectionThreadsSensorEnabled()) {
                final ResponseHolder holder = ResponseHolder.getInstance();
                if (ThreadsSensor.instance == null) {
                    ThreadsSensor.instance = new ThreadsSensor();
                }
                holder.register(ThreadsSensor.instance);
                holder.schedule(SensorType.THREADS_SENSOR, policy.getDataCollectionThreadsSensorPollStart(), policy.getDataCollectionThreadsSensorPollInterval());
            } else {
                ResponseHolder.getInstance().unregister(SensorType.THREADS_SENSOR);
            }
            // One flag controls three sensors: files, proc data and logs are registered together
            // here and unregistered together in the else branch.
            if (policy.isDataCollectionEnabled() && policy.isDataCollectionFilesSensorEnabled()) {
                final ResponseHolder holder = ResponseHolder.getInstance();
                if (FilesSensor.instance == null) {
                    FilesSensor.instance = new FilesSensor();
                }
                holder.register(FilesSensor.instance);
                if (ProcDataSensor.instance == null) {
                    ProcDataSensor.instance = new ProcDataSensor();
                }
                holder.register(ProcDataSensor.instance);
                if (LogsSensor.instance == null) {
                    LogsSensor.instance = new LogsSensor();
                }
                holder.register(LogsSensor.instance);
                holder.schedule(SensorType.FILES_SENSOR, policy.getDataCollectionFilesSensorPollStart(), policy.getDataCollectionFilesSensorPollInterval());
                // Proc data reuses the files sensor's poll start and interval rather than having
                // its own.
                holder.schedule(SensorType.PROC_DATA_SENSOR, policy.getDataCollectionFilesSensorPollStart(), policy.getDataCollectionFilesSensorPollInterval());
                holder.schedule(SensorType.LOGS_SENSOR, policy.getDataCollectionAppsSensorPollStart(), policy.getDataCollectionAppsSensorPollInterval());
            } else {
                final ResponseHolder holder = ResponseHolder.getInstance();
                holder.unregister(SensorType.FILES_SENSOR);
                holder.unregister(SensorType.PROC_DATA_SENSOR);
                holder.unregister(SensorType.LOGS_SENSOR);
            }
            if (policy.isDataCollectionEnabled() && policy.isDataCollectionPropertiesSensorEnabled()) {
                final ResponseHolder holder = ResponseHolder.getInstance();
                if (PropertiesSensor.instance == null) {
                    PropertiesSensor.instance = new PropertiesSensor();
                }
                holder.register(PropertiesSensor.instance);
                holder.schedule(SensorType.SYSTEM_PROPERTIES_SENSOR, policy.getDataCollectionPropertiesSensorPollStart(), policy.getDataCollectionPropertiesSensorPollInterval());
            } else {
                ResponseHolder.getInstance().unregister(SensorType.SYSTEM_PROPERTIES_SENSOR);
            }
            if (policy.isDataCollectionEnabled() && policy.isDataCollectionLibrariesSensorEnabled()) {
                final ResponseHolder holder = ResponseHolder.getInstance();
                if (NslookupCallback.instance == null) {
                    NslookupCallback.instance = new NslookupCallback();
                }
                holder.register(NslookupCallback.instance);
                holder.schedule(SensorType.LIBRARIES_SENSOR, policy.getDataCollectionThreadsSensorPollStart(), policy.getDataCollectionThreadsSensorPollInterval());
            } else {
                ResponseHolder.getInstance().unregister(SensorType.LIBRARIES_SENSOR);
            }

            // Networking is also kept on for MiTM detection or Safe WiFi, whatever the data
            // collection settings say.
            if (policy.isMiTMDetectionEnabled() || policy.isSafeWiFiEnabled() || (policy.isDataCollectionEnabled() && policy.isDataCollectionNetworkingSensorEnabled())) {
                final ResponseHolder holder = ResponseHolder.getInstance();
                if (NetworkingSensor.instance == null) {
                    NetworkingSensor.instance = new NetworkingSensor();
                }
                holder.register(NetworkingSensor.instance);
                holder.schedule(SensorType.NETWORKING_SENSOR, policy.getDataCollectionNetworkingSensorPollStart(), policy.getDataCollectionNetworkingSensorPollInterval());
            } else {
                ResponseHolder.getInstance().unregister(SensorType.NETWORKING_SENSOR);
            }
            // With MiTM detection on, both this block and the networking block above are active,
            // since each includes that flag in its condition.
            if (policy.isMiTMDetectionEnabled() || (policy.isDataCollectionEnabled() && policy.isDataCollectionCertificateSensorEnabled())) {
                final ResponseHolder holder = ResponseHolder.getInstance();
                if (CertificatesSensor.instance == null) {
                    CertificatesSensor.instance = new CertificatesSensor();
                }
                holder.register(CertificatesSensor.instance);
                holder.schedule(SensorType.CA_CERTIFICATES_SENSOR, policy.getDataCollectionCertificateSensorPollStart(), policy.getDataCollectionCertificateSensorPollInterval());
            } else {
                ResponseHolder.getInstance().unregister(SensorType.CA_CERTIFICATES_SENSOR);
            }
            // Wrapped in try/catch like the identity block, so a failure here does not stop the
            // task start below.
            if (policy.isDataCollectionEnabled() && policy.isDataCollectionDeviceSecuritySensorEnabled()) {
                try {
                    final ResponseHolder holder = ResponseHolder.getInstance();
                    if (BatchData.instance == null) {
                        BatchData.instance = new BatchData();
                    }
                    holder.register(BatchData.instance);
                    holder.schedule(SensorType.DYNAMICS_INTEGRITY_SENSOR, policy.getDataCollectionDeviceSecuritySensorPollStart(), policy.getDataCollectionDeviceSecuritySensorPollInterval());
                } catch (Exception e) {
                    psj.eahy("DCSM", "", e);
                }
            } else {
                ResponseHolder.getInstance().unregister(SensorType.DYNAMICS_INTEGRITY_SENSOR);
            }
            // Start a collection task unless one is already running or busy
            if (!ResponseHolder.isRunning()) {
                // Throws NullPointerException if getInstance() returns null, before busy is read.
                Objects.requireNonNull(ResponseHolder.getInstance());
                // busy is a static flag on ResponseHolder; while it is set, no new task is
                // launched in this pass.
                if (!ResponseHolder.busy) {
                    try {
                        psj.eahy(new Throwable(), "DCSM", "");
                        // Runs only after every register and unregister call above, so the task
                        // starts with this pass's final sensor set.
                        new SecureWebViewClient(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception e) {
                    }
                }
            }
        } else if (ResponseHolder.isRunning()) {
            // With the gate closed, sensors stay registered as they were; only a running holder is
            // refreshed.
            ResponseHolder.getInstance().refresh(context);
        }
    }

    /**
     * The argument context is replaced before use; prepare must come before apply, since apply
     * takes prepare's result.
     */
    public void resume(Context context) {
        TaskManagerImpl taskManager = (TaskManagerImpl) TaskManager.getInstance();
        context = taskManager.prepare(GTBaseContext.getInstance().getApplicationContext());
        psj.eahy(new Throwable(), "MA", "" + context);
        taskManager.apply(context);
    }

    /**
     * The body matches resume exactly, so calling sleep or resume has the same effect from this
     * class's side.
     */
    public void sleep(Context context) {
        TaskManagerImpl taskManager = (TaskManagerImpl) TaskManager.getInstance();
        context = taskManager.prepare(GTBaseContext.getInstance().getApplicationContext());
        psj.eahy(new Throwable(), "MA", "" + context);
        taskManager.apply(context);
    }

    /**
     * type and status are only handed to MTDScan$Type.g and MTDScan$Status.b; the remaining steps
     * match resume.
     */
    public void updateStatusByValues(Context context, int type, int status) {
        TaskManager manager = TaskManager.getInstance();
        Context applicationContext = GTBaseContext.getInstance().getApplicationContext();
        MTDScan$Type.g(type);
        MTDScan$Status.b(status);
        TaskManagerImpl taskManager = (TaskManagerImpl) manager;
        context = taskManager.prepare(applicationContext);
        psj.eahy(new Throwable(), "MA", "" + context);
        taskManager.apply(context);
    }
}
