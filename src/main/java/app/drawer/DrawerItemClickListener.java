package app.drawer;

import android.view.View;
import android.widget.AdapterView;

import b.a.drawer.DrawerEntry;

/** A tap on a drawer entry selects it and closes the drawer. */
public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
    public final NavigationDrawer drawer;

    public DrawerItemClickListener(NavigationDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof DrawerEntry) {
            DrawerEntry entry = (DrawerEntry) item;
            drawer.selectedType = entry.getType();
            drawer.selectedText = entry.getText();
            drawer.selectedValue = entry.getValue();
        }
        drawer.closeDrawer();
    }
}
