/*
 * Keeps the launcher's applications in a map keyed by package name and passes a read-only view of
 * it to ChangeNotifier listeners after each change. The constructor wires the package flow in a
 * fixed order. First the shared PackagesUpdateReceiver gets the collector as its listener, and the
 * collector fills the receiver's registered package set. Then the receiver is registered for
 * package added and removed broadcasts. Last, packageListener subscribes to package events on the
 * bus and turns each one into an addApp or removeApp call.
 */
package app.launcher.section;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solmetro.launcher.controller.PackagesUpdateReceiver;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import launcher.util.EventBus;

public class LauncherAppRegistry extends ChangeNotifier<AppEntry> {

    public final String packageName;
    public final SectionsLoader sectionsLoader;
    public final LauncherPackageCollector controller;
    /**
     * A second add for the same package replaces the entry with a freshly loaded one.
     */
    public final Map<String, AppEntry> apps = new HashMap<>();
    public final EventBus.EventListener2<PackagesUpdateReceiver.PackageEvent> packageListener =
            ((item) -> {
                String app = item.packageName;
                // event type with ordinal 1 reports an added package, ordinal 0 a removed one
                switch (item.eventType.ordinal()) {
                    // Event types with any other ordinal match no case and are ignored.
                    case 1 -> addApp(app);
                    case 0 -> removeApp(app);
                }
            });

    public LauncherAppRegistry(final Context context, final LauncherPackageCollector controller) {
        this.controller = controller;
        packageName = context.getPackageName();
        sectionsLoader = new SectionsLoader(context);

        // 1. configure controller to send initial data and updates
        PackagesUpdateReceiver receiver = PackagesUpdateReceiver.getInstance();
        receiver.listener = controller;
        controller.collectPackages(receiver.registeredPackages);

        // 2. configure receiver of package updates for controller
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);

        // 3. subscribe on controller events and initial data from controller
        EventBus.subscribe(packageListener, PackagesUpdateReceiver.PackageEvent.class, "GD_PACKAGES_UPDATE");
    }

    @Override
    public Collection<AppEntry> snapshot() {
        // This is a view over the live map, not a copy, so it shows later additions and removals.
        return Collections.unmodifiableCollection(apps.values());
    }

    private void addApp(final String packageName) {
        // loadSections returns an entry even when the sections file cannot be read; such an entry
        // has only label and icon.
        AppEntry app = sectionsLoader.loadSections(packageName);
        apps.put(packageName, app);
        refresh();
    }

    private void removeApp(final String packageName) {
        // Listeners are notified only when the package was actually present.
        if (apps.remove(packageName) != null) {
            refresh();
        }
    }

    public final void refresh() {
        notifyListeners(snapshot());
    }
}
