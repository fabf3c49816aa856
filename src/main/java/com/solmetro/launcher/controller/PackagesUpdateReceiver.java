/*
 * Turns package added and removed broadcasts into PackageEvent posts on the event bus, but only
 * for packages that the LauncherPackageCollector listener reports. One shared instance keeps
 * registeredPackages. Each install with a valid name refills that set from the collector before
 * the check, and each matching removal drops the package from it. Broadcasts are ignored until a
 * listener is set, and every skipped or posted event is logged.
 */
package com.solmetro.launcher.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.launcher.section.LauncherPackageCollector;
import launcher.util.EventBus;
import launcher.util.LauncherLog;

import java.util.HashSet;
import java.util.Set;

public class PackagesUpdateReceiver extends BroadcastReceiver {
    private PackagesUpdateReceiver() { }

    public static volatile PackagesUpdateReceiver instance = null;

    /**
     * Lazily creates the single shared receiver on first call; later calls return the same
     * instance.
     */
    public static synchronized PackagesUpdateReceiver getInstance() {
        if (instance == null) {
            synchronized (PackagesUpdateReceiver.class) {
                if (instance == null) {
                    instance = new PackagesUpdateReceiver();
                }
            }
        }
        return instance;
    }

    public LauncherPackageCollector listener = null;

    public final Set<String> registeredPackages = new HashSet<>();

    public static class PackageEvent {

        public PackageEvent(String packageName, PackageEventType eventType) {
            this.packageName = packageName;
            this.eventType = eventType;
        }

        public final String packageName;
        public final PackageEventType eventType;
    }

    public enum PackageEventType {
        GD_PACKAGE_REMOVED,
        GD_PACKAGE_INSTALLED
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no collector set, the broadcast is dropped silently and nothing is logged.
        if (listener == null) return;
        String logMessage = null;
        boolean skipEvent = false;

        String action = intent.getAction();
        // For package broadcasts the data URI is "package:<name>", so the scheme-specific part is
        // the package name.
        String packageData = intent.getData().getSchemeSpecificPart();

        boolean isValidPackage = LauncherPackageCollector.isValidPackage(packageData);
        if (!isValidPackage) {
            logMessage = "[Package Manager Event] Invalid package name received. Skipped.";
            skipEvent = true;
        }

        PackageEventType eventType = null;
        if (!skipEvent) {
            // Any action other than ACTION_PACKAGE_ADDED is treated as a removal.
            eventType = action.equals(Intent.ACTION_PACKAGE_ADDED) ? PackageEventType.GD_PACKAGE_INSTALLED : PackageEventType.GD_PACKAGE_REMOVED;
            if (eventType == PackageEventType.GD_PACKAGE_INSTALLED) {
                // Cleared before collecting, so the set holds only what the collector reports now,
                // which can include the package just installed.
                registeredPackages.clear();
                listener.collectPackages(registeredPackages);
            }
            // Removals are checked against the set as last filled, so a package must have been
            // collected earlier for its removal to be posted.
            if (!registeredPackages.contains(packageData)) {
                skipEvent = true;
                logMessage = "[Package Manager Event] Package " + packageData + " is not in service providers list";
            }
        }

        if (!skipEvent) {
            if (eventType == PackageEventType.GD_PACKAGE_REMOVED) {
                // Dropping the package means a repeated removal broadcast for it is skipped.
                registeredPackages.remove(packageData);
            }
            logMessage = "[Package Manager Event] package: " + packageData + ", event: " + eventType;
            LauncherLog.logInfo(PackagesUpdateReceiver.class, logMessage);
            PackageEvent event = new PackageEvent(packageData, eventType);
            // Posted under the "GD_PACKAGES_UPDATE" key with PackageEvent as its type.
            EventBus.instance.post(event, PackageEvent.class, "GD_PACKAGES_UPDATE");
        } else {
            LauncherLog.logInfo(PackagesUpdateReceiver.class, logMessage);
        }
    }

}
