/*
 * Wraps an ActionMode.Callback2 and forwards every callback to the wrapped instance. After the
 * wrapped callback builds or refreshes the menu in onCreateActionMode or onPrepareActionMode, the
 * menu is passed to MenuHelper.prepareMenu, and then the wrapped result is returned.
 */
package app.actionmode;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import lib.menu.MenuHelper;

public class ActionModeCallback2Wrapper extends ActionMode.Callback2 {
    /**
     * This field is not final, so it can be reassigned after construction; each forwarded call
     * reads its current value.
     */
    public ActionMode.Callback2 callback;

    public ActionModeCallback2Wrapper(ActionMode.Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The wrapped callback runs first, so prepareMenu sees the items it added; its boolean
        // result is returned unchanged.
        boolean res = callback.onCreateActionMode(mode, menu);
        MenuHelper.prepareMenu(menu);
        return res;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        callback.onDestroyActionMode(mode);
    }

    @Override
    public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
        callback.onGetContentRect(mode, view, outRect);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        boolean res = callback.onPrepareActionMode(mode, menu);
        MenuHelper.prepareMenu(menu);
        return res;
    }
}
