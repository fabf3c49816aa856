package app.versions;

import android.content.Context;

import app.gcs2.AppLog;

import com.google.gson.JsonSyntaxException;

import com.garrobex.diagnostics.VersionInfo;
import com.solmetro.utils.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks a set of versions of components which have internal version tracking.
 *
 * Only the secure context may be used.
 */
public class VersionsTracker {

    public final VersionsGsonHolder holder;

    public final Context context;

    /**
     * Construct a {@link VersionsTracker}.
     *
     * @param context The secure context.
     * @param holder The {@link VersionsGsonHolder} to use when parsing versions.
     */
    public VersionsTracker(Context context, VersionsGsonHolder holder) {
        // Compared by identity, so only the very object in Application.secureContext passes; any
        // other Context throws.
        if (Application.secureContext != context) {
            throw new IllegalArgumentException("Context is not secure.");
        }
        this.context = context;
        this.holder = holder;
    }

    /**
     * Load the list of saved component versions.
     *
     * @return a non-null list of {@link VersionInfo} objects.
     */
    public List<VersionInfo> getVersions() {
        // Without a saved entry this reads an empty string.
        String savedVersions = context.getSharedPreferences("Diags", Context.MODE_PRIVATE).getString("versions_tracker", "");
        List<VersionInfo> versions;
        try {
            versions = (List<VersionInfo>) holder.gson.fromJson(savedVersions, holder.versionListType);
        } catch (JsonSyntaxException e) {
            AppLog.logError(holder, "Cannot parse versions", e.getMessage());
            versions = null;
        }
        // A null result and a caught parse error both end here as a fresh empty list, so callers
        // never get null.
        if (null == versions) {
            versions = new ArrayList<>();
        }
        return versions;
    }
}
