/*
 * Adds the running app's version name, stamped with the current time, to the tracker's list and
 * saves the list as JSON when the entry is new. It does nothing if no VersionsTracker is
 * registered.
 */
package app.notes.main;

import android.content.SharedPreferences;

import app.gcs2.ServiceLocator;
import app.versions.VersionsTracker;

import com.garrobex.diagnostics.VersionInfo;
import com.solmetro.utils.Application;

import java.util.List;

public final class VersionTracker implements Runnable {

    public static final VersionTracker instance = new VersionTracker();

    @Override
    public final void run() {
        VersionsTracker tracker = ServiceLocator.get(VersionsTracker.class);
        if (tracker != null) {
            List<VersionInfo> versions = tracker.getVersions();

            String name = Application.getVersionName(tracker.context);
            long time = System.currentTimeMillis();
            VersionInfo currentVersion = new VersionInfo(name, time);

            // VersionInfo.equals decides whether the entry already exists. Only a new entry leads
            // to a write.
            if (!versions.contains(currentVersion)) {
                versions.add(currentVersion);

                String text = tracker.holder.gson.toJson(versions);

                // Mode 0 is MODE_PRIVATE. apply saves in the background, so run returns before the
                // file is written.
                SharedPreferences.Editor editor = tracker.context.getSharedPreferences("Diags", 0).edit();
                editor.putString("versions_tracker", text);
                editor.apply();
            }
        }
    }

}
