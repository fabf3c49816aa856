package app.launcher;

import android.content.Context;

import app.storage.JsonPreferences;
import app.storage.PersistentPreferences;
import app.storage.Preferences;
import launcher.util.LauncherLog;
import app.notes.list.AppHelpers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * A container for Launcher configuration parameters
 *
 */
public class LauncherConfig {

    /**
     * Each section caches its policies under its own config key.
     */
    public enum PolicySection {
        INTERNAL("sectionPoliciesInternal"),
        EXTERNAL("sectionPoliciesExternal");

        private final String key;

        PolicySection(String key) {
            this.key = key;
        }

        public static String keyOf(PolicySection section) {
            return section.key;
        }
    }

    public static final Preferences config;

    static {
        Preferences pref;
        // Falls back to in-memory JsonPreferences when the file cannot be opened, so settings then
        // last only while the process runs.
        try {
            // initialize Preferences
            pref = new PersistentPreferences("launcher_config.json");
        } catch (IOException e) {
            LauncherLog.logWarningTagged(PersistentPreferences.class, "LAUNCHER_LIB", "Failed to get access to config file, use in-memory storage");
            pref = new JsonPreferences();
        }
        config = pref;
        //Get currently processed upgrade version
        int upgradeVersion = config.getInt("PreviousUpgradeVersion", 0);
        //Migrate storage written before upgrade version 1
        if (upgradeVersion < 1) {
            //Clear old storage
            config.putSerializable("webAppsJson", "");
            setWebAppsChangeKey("");
            config.putSerializable("appStoreType", 0);
            lastReqWebApps(0L);
            //Clear web apps icons cache
            config.putMap("customizationCacheIcons", new HashMap<>());
            // Needs the AuthorizationManager context already set. Otherwise
            // NotInitializedException makes class initialization of LauncherConfig fail.
            Context context = AuthorizationManager.getInstance().getContext();
            File iconDirectory = new File(context.getFilesDir(), "webAppsIcons");
            //Delete folder
            if (iconDirectory.exists()) {
                AppHelpers.deleteRecursively(iconDirectory);
            }
            iconDirectory = new File(context.getFilesDir(), "icons");
            if (iconDirectory.exists()) {
                AppHelpers.deleteRecursively(iconDirectory);
            }
        }
        //Reset web apps request time and change key
        if (upgradeVersion < 2) {
            // Stores below version 1 pass both steps, which write the same values again.
            lastReqWebApps(0L);
            setWebAppsChangeKey("");
        }
        //Update this value every new upgrade
        config.putSerializable("PreviousUpgradeVersion", 2);
    }

    /**
     * Save fetched policies into local storage
     *
     * @param section  policies origin,
     * @param policies policies
     * @return true if successful otherwise false
     */
    public static boolean savePolicies(PolicySection section, HashMap<String, Boolean> policies) {
        // policies must be non-null, since its size is read for the log.
        LauncherLog.traceMessage(LauncherConfig.class, "[Caching policies] origin: " + section + ", count: " + policies.size());

        return config.putMap(PolicySection.keyOf(section), policies);
    }

    /**
     * 0 is what the upgrade steps write to clear the request time.
     */
    public static boolean lastReqWebApps(Long time) {
        return config.putSerializable("webAppsLastReqTime", time);
    }

    /**
     * Save keep if need to cache customization strings
     *
     * @param isEnabled boolean if need cache or not
     * @return {@code true} if success
     */
    public static boolean enableCustomization(boolean isEnabled) {
        LauncherLog.traceMessage(LauncherConfig.class, "[Caching castomization] enabled: " + isEnabled);

        return config.putSerializable("customizationEnabled", isEnabled);
    }

    public static boolean setWebAppsChangeKey(String key) {
        return config.putSerializable("webAppsChangeKey", key);
    }

    /**
     * Returns 0 when nothing is stored, the same value upgrade 1 writes.
     */
    public static int getAppStoreType() {
        return config.getInt("appStoreType", 0);
    }

}
