/*
 * A Menu that passes every call through to a wrapped menu. The wrapped menu goes to
 * MenuHelper.prepareMenu once at construction. Each item created by one of the add overloads goes
 * to MenuHelper.prepareItem before it is returned. All other operations, including submenu
 * creation, lookups, group changes and shortcuts, are forwarded without any extra step.
 */
package app.actionmode;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import lib.menu.MenuHelper;

public class MenuWrapper implements Menu {
    public final Menu menu;

    public MenuWrapper(Menu menu) {
        this.menu = menu;
        // Preparation runs on the wrapped menu as it is at construction, so items already present
        // are covered as well as later additions.
        MenuHelper.prepareMenu(menu);
    }

    @Override
    public MenuItem add(CharSequence charSequence) {
        // The item is created on the wrapped menu and returned as that menu's own MenuItem, not a
        // wrapper, after prepareItem has run on it.
        MenuItem item = menu.add(charSequence);
        MenuHelper.prepareItem(item);
        return item;
    }

    @Override
    public int addIntentOptions(int i, int i1, int i2, ComponentName componentName, Intent[] intents, Intent intent, int i3, MenuItem[] menuItems) {
        // Items created through intent options are returned via the menuItems array and are not
        // passed to prepareItem.
        return menu.addIntentOptions(i, i1, i2, componentName, intents, intent, i3, menuItems);
    }

    @Override
    public SubMenu addSubMenu(CharSequence charSequence) {
        // Submenus are returned unwrapped, so items added directly to a returned SubMenu skip
        // prepareItem; this holds for all four addSubMenu overloads.
        return menu.addSubMenu(charSequence);
    }

    @Override
    public void clear() {
        menu.clear();
    }

    @Override
    public void close() {
        menu.close();
    }

    @Override
    public MenuItem findItem(int i) {
        return menu.findItem(i);
    }

    @Override
    public MenuItem getItem(int i) {
        return menu.getItem(i);
    }

    @Override
    public boolean hasVisibleItems() {
        return menu.hasVisibleItems();
    }

    @Override
    public boolean isShortcutKey(int i, KeyEvent keyEvent) {
        return menu.isShortcutKey(i, keyEvent);
    }

    @Override
    public boolean performIdentifierAction(int i, int i1) {
        return menu.performIdentifierAction(i, i1);
    }

    @Override
    public boolean performShortcut(int i, KeyEvent keyEvent, int i1) {
        return menu.performShortcut(i, keyEvent, i1);
    }

    @Override
    public void removeGroup(int i) {
        menu.removeGroup(i);
    }

    @Override
    public void removeItem(int i) {
        menu.removeItem(i);
    }

    @Override
    public void setGroupCheckable(int i, boolean b, boolean b1) {
        menu.setGroupCheckable(i, b, b1);
    }

    @Override
    public void setGroupEnabled(int i, boolean b) {
        menu.setGroupEnabled(i, b);
    }

    @Override
    public void setGroupVisible(int i, boolean b) {
        menu.setGroupVisible(i, b);
    }

    @Override
    public void setQwertyMode(boolean b) {
        menu.setQwertyMode(b);
    }

    @Override
    public int size() {
        return menu.size();
    }

    @Override
    public SubMenu addSubMenu(int i) {
        return menu.addSubMenu(i);
    }

    @Override
    public MenuItem add(int i) {
        // As with the other add overloads, the wrapped menu creates the item and prepareItem runs
        // before it is returned.
        MenuItem item = menu.add(i);
        MenuHelper.prepareItem(item);
        return item;
    }

    @Override
    public SubMenu addSubMenu(int i, int i1, int i2, CharSequence charSequence) {
        return menu.addSubMenu(i, i1, i2, charSequence);
    }

    @Override
    public SubMenu addSubMenu(int i, int i1, int i2, int i3) {
        return menu.addSubMenu(i, i1, i2, i3);
    }

    @Override
    public MenuItem add(int i, int i1, int i2, CharSequence charSequence) {
        MenuItem item = menu.add(i, i1, i2, charSequence);
        MenuHelper.prepareItem(item);
        return item;
    }

    @Override
    public MenuItem add(int i, int i1, int i2, int i3) {
        MenuItem item = menu.add(i, i1, i2, i3);
        MenuHelper.prepareItem(item);
        return item;
    }
}
