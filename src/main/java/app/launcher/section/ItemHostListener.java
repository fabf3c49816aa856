package app.launcher.section;

import b.c.c.marker.MarkerManager;

/**
 * The marker manager's listener: marker services reach the launcher's policy store (its markers
 * and policy sync) through the section manager it belongs to.
 */
public class ItemHostListener implements MarkerManager.Listener {
    public final LaunchSectionManager outer;

    public ItemHostListener(LaunchSectionManager outer) {
        this.outer = outer;
    }
}
