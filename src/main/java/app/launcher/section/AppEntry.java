package app.launcher.section;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.notes.list.AppHelpers;

import com.solmetro.gd.GDServiceDetail;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;

import java.util.ArrayList;
import java.util.Vector;

/**
 * An {@code AppEntry} encapsulates all the information about application which may appear as launcher item
 *
 */
public class AppEntry {
    /**
     * Application icon. If application configuration of sections and their order is not accessible, application icon will be used in place
     */
    public Drawable icon;
    /**
     * Application label. May be used directly as line of 1-st tire and group of sections
     */
    public String label;
    /**
     * Fully qualified package name of the application
     */
    public String packageName;

    /**
     * Sections of application which is declared in launcher sections file as non-flagged entry.
     * Order of this lists entries may be meaningful for some of launcher implementations
     */
    public ArrayList<ShortcutItem> regularSections = new ArrayList<ShortcutItem>();

    /**
     * Sections of application which is declared in launcher sections file as flagged entry.
     * Order of this lists entries may be meaningful for some of launcher implementations
     */
    public ArrayList<ShortcutItem> flaggedSections = new ArrayList<ShortcutItem>();

    /**
     * Sections of application which is declared in launcher sections file with the pinned type.
     * Order of this lists entries may be meaningful for some of launcher implementations
     */
    public ArrayList<ShortcutItem> pinnedSections = new ArrayList<ShortcutItem>();

    /**
     * True if application provide GD Launch Service
     */
    public boolean hasLaunchService;

    /**
     * Basic constructor of an entry
     * @param icon - application icon resource
     * @param label - application label
     * @param packageName - application fully qualified package name
     */
    public AppEntry(Drawable icon, String label, String packageName) {
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;

        // A null or empty package name skips the provider lookup, which leaves hasLaunchService
        // false.
        GDServiceProvider provider = null;
        if (!TextUtils.isEmpty(packageName))
            provider = AppHelpers.findProviderByAddress(packageName);
        Vector<GDServiceDetail> services;
        // This is true only when the provider lists an application-type service with the launch
        // identifier. A null service vector gives false.
        this.hasLaunchService = provider != null
                && (services = provider.getServices()) != null
                && services.stream().anyMatch(s -> s.getServiceType() == GDServiceType.GD_SERVICE_TYPE_APPLICATION
                && "com.solmetro.gdservice.launch".equals(s.getIdentifier()));
    }

    /**
     * Identity is the package name alone. Icon, label and sections are ignored, so a reloaded
     * entry equals the old one. packageName must be non-null, or equals and hashCode throw
     * NullPointerException.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;

        if (!(other instanceof AppEntry)) return false;

        AppEntry that = (AppEntry) other;

        return this.packageName.equals(that.packageName);
    }

    @Override
    public int hashCode() { return packageName.hashCode(); }
}
