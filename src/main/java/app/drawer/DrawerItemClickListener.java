/*
 * Passes a tapped drawer row to NavigationDrawer.select, and ignores rows whose item is not a
 * drawer entry.
 */
package app.drawer;

import android.view.View;
import android.widget.AdapterView;

import b.a.drawer.DrawerEntry;

/** A tap on a drawer entry: see NavigationDrawer.select. */
public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    public final NavigationDrawer drawer;

    public DrawerItemClickListener(NavigationDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // instanceof is false for null as well as for other row objects, so those taps do nothing.
        if (item instanceof DrawerEntry) {
            drawer.select((DrawerEntry) item);
        }
    }
}
