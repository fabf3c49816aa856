/*
 * Decides which activities pass by matching each one against a set of classes, where the mode
 * chosen at construction flips the meaning of a match. The constructor fills the class set once,
 * accepts only reads it, and exclusive records the mode for that read.
 */
package app.filter;

import android.app.Activity;

import app.launcher.LaunchpadButtonManager;
import launcher.util.LauncherLog;

import com.solmetro.gd.GDIccReceivingActivity;
import com.solmetro.gd.ui.GDInternalActivity;
import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.bis.security_screen.view.SecurityStatusActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class ActivityListFilter implements ActivityFilter {
    public static final Collection<Class> defaultExcludedClasses = Collections.unmodifiableList(Arrays.asList(
            GDInternalActivity.class,
            GDIccReceivingActivity.class,
            LaunchPadActivity.class,
            SecurityStatusActivity.class
    ));

    public final Collection<Class> excludedClasses = new ArrayList<>();

    public final boolean exclusive;

    /**
     * Caller classes are always kept, and null is treated as an empty collection. The default
     * classes and the optional classes found by name are added only in Exclusive mode.
     */
    public ActivityListFilter(Collection<Class> excludedClasses, LaunchpadButtonManager.ViewMode viewMode) {
        if (null != excludedClasses){
            this.excludedClasses.addAll(excludedClasses);
        }
        if (viewMode == LaunchpadButtonManager.ViewMode.Exclusive) {
            this.excludedClasses.addAll(defaultExcludedClasses);

            ArrayList<Class> analytics = new ArrayList<>();
            // A missing class ends the rest of this try block. If the first name is absent, none
            // of the three are added; classes loaded before the failure stay in the list.
            try {
                analytics.add(Class.forName("com.garrobex.analytics.analyticsengine.SIS.SISSettingsGDActivity"));
                analytics.add(Class.forName("com.garrobex.analytics.analyticsengine.location.permission.SISPrimerGDActivity"));
                analytics.add(Class.forName("com.garrobex.analytics.analyticsengine.location.permission.SISLearnMoreGDActivity"));
            } catch (ClassNotFoundException exception) {
                LauncherLog.logInfoTagged(LaunchpadButtonManager.class, "LAUNCHER_LIB", "SIS classes not present");
            }

            try {
                analytics.add(Class.forName("com.garrobex.analytics.analyticsengine.location.permission.LocationPermissionAndSettingsGDActivity"));
            } catch (ClassNotFoundException exception) {
                LauncherLog.logInfoTagged(LaunchpadButtonManager.class, "LAUNCHER_LIB", "Analytics class LocationPermissionAndSettingsGDActivity not present");
            }
            this.excludedClasses.addAll(analytics);
        }
        this.exclusive = viewMode == LaunchpadButtonManager.ViewMode.Exclusive;
    }

    /**
     * isAssignableFrom also matches subclasses. For example, in Exclusive mode a subclass of
     * LaunchPadActivity returns true and any unmatched activity returns false; in other modes the
     * results are reversed.
     */
    @Override
    public boolean accepts(Activity a) {
        for (Class clazz : excludedClasses) {
            if (clazz.isAssignableFrom(a.getClass())) {
                return exclusive;
            }
        }
        return !exclusive;
    }
}
