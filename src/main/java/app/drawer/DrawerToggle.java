/*
 * Extends the toolbar's drawer toggle so the screen can react when the drawer opens or closes. It
 * does this through two optional listeners, which the screen assigns after construction.
 */
package app.drawer;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.notes.list.DrawerOpenListener;
import app.notes.list.DrawerToggleListener;

/** The toolbar's drawer button; the screen hangs its listeners on it. */
public class DrawerToggle extends ActionBarDrawerToggle {
    public DrawerToggleListener stateListener;
    public DrawerOpenListener openListener;

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescription, int closeDescription) {
        super(activity, drawerLayout, toolbar, openDescription, closeDescription);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The superclass runs first, so the toolbar button updates before the screen's callback.
        super.onDrawerOpened(drawerView);
        // Either listener may be left null, and then no callback is made.
        if (openListener != null) {
            openListener.onDrawerOpened();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (stateListener != null) {
            stateListener.onDrawerClosed();
        }
    }
}
