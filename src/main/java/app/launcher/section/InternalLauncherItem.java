package app.launcher.section;

import android.graphics.drawable.Drawable;

/**
 * An {@code InternalLauncherItem} sub-class represents subsection defined in launcher package
 *
 */
public abstract class InternalLauncherItem extends LauncherItem {
    public InternalLauncherItem(Drawable icon, String label, String activityName) {
        // Every internal item shares this package, so items differ only by activity name. getType
        // returns 6.
        super(icon, label, "com.solmetro.launcher.internal", activityName);
    }

    @Override
    public int getType() { return 6; }
}
