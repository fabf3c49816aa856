/*
 * Fills a caller-supplied set with the package names of GD service providers. A provider's address
 * is added only when that package is installed on the device and passes isValidPackage. The set is
 * filled in place and nothing is removed from it, so earlier entries stay.
 */
package app.launcher.section;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;

import app.launcher.AuthorizationManager;
import launcher.util.LauncherLog;
import launcher.util.PlayStoreLauncher;
import app.notes.list.AppHelpers;

import java.util.Set;
import java.util.Vector;

/**
 * This class finds all required launcher app providers
 *
 */
public class LauncherPackageCollector {

    public static boolean isValidPackage(String app) {
        // Rejects null, blank and one excluded package name. SectionsLoader reuses this check for
        // the resource package named in meta-data.
        return app != null && !app.trim().isEmpty() && !"com.solmetro.android.gfe".equals(app);
    }

    public void collectPackages(Set<String> packageList) {
        if (packageList == null) return;

        Vector<GDServiceProvider> providers = GDAndroid.getInstance().getServiceProviders();
        // A null provider list is logged and leaves the set unchanged.
        if (providers == null) {
            LauncherLog.logError(LauncherPackageCollector.class, "providers are null, launcher doesn't show any apps or sections");
            return;
        }

        for (GDServiceProvider provider : providers) {
            String app = AppHelpers.getProviderAddress(provider);
            // Installation is checked before validity, so a null or blank address reaches the
            // install check first.
            if (!PlayStoreLauncher.isPackageInstalled(AuthorizationManager.getInstance().getContext(), app)) continue;

            LauncherLog.traceMessage(LauncherPackageCollector.class, "provider list item packagename = " + app + " provider identifier = " + provider.getIdentifier());

            if (!isValidPackage(app)) continue;

            packageList.add(app);
        }
    }
}
