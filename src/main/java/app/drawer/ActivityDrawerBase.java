/*
 * Abstract navigation drawer that passes its activity, section, user details and marker straight
 * to NavigationDrawer and adds a public, reassignable folder item display target.
 */
package app.drawer;

import b.a.drawer.DrawerMarker;
import b.a.drawer.FolderItemDisplay;
import b.a.drawer.DrawerSection;
import b.a.drawer.UserDetails;

import com.garrobex.tasksnotes.ui.TasksNotesActivity;

public abstract class ActivityDrawerBase extends NavigationDrawer {

    public FolderItemDisplay target;

    public ActivityDrawerBase(TasksNotesActivity context, DrawerSection stack, UserDetails user, DrawerMarker filterSource) {
        super(context, stack, user, filterSource);
    }
}
