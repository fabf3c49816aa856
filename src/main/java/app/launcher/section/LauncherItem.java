package app.launcher.section;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * Base class for items presented by launcher
 *
 */
public abstract class LauncherItem {
    /**
     * Icon of the item. If application configuration of sections and their order is not accessible, application icon will be used in place
     */
    public Drawable icon;
    /**
     * Label of the item. May be shown as 'text' of first line or group title.
     */
    public String label;

    /**
     * Fully qualified package name of the application
     */
    public String packageName;

    /**
     * Package-local name of the activity within application
     */
    public String activityName;

    /**
     * Basic constructor of any section
     */
    public LauncherItem(Drawable icon, String label, String packageName, String activityName) {
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
        this.activityName = activityName;
    }

    public abstract int getType();

    public abstract void launch(Activity currentActivity);

    public String getId() {
        // For example, package "a.b" and activity "Main" give "a.b.Main". A null field shows as
        // "null".
        return String.format("%s.%s", packageName, activityName);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;

        if (!(other instanceof LauncherItem)) return false;

        LauncherItem that = (LauncherItem) other;

        // Both fields must be non-null. Equality matches getId, not label or icon.
        if (!this.activityName.equals(that.activityName)) return false;

        return this.packageName.equals(that.packageName);
    }

    @Override
    public int hashCode() {
        // This combines the same two fields as equals with the factor 31, keeping hash and
        // equality consistent.
        int resut = packageName.hashCode();
        resut = resut * 31 + activityName.hashCode();

        return resut;
    }
}
