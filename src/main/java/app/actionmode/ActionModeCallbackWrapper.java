/*
 * Forwards each ActionMode.Callback method to a wrapped callback. Create and prepare also pass the
 * resulting menu to MenuHelper.prepareMenu once the wrapped call has filled it, and then return
 * the wrapped result.
 */
package app.actionmode;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import lib.menu.MenuHelper;

public class ActionModeCallbackWrapper implements ActionMode.Callback {
    public final ActionMode.Callback callback;

    public ActionModeCallbackWrapper(ActionMode.Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The order matters: items the wrapped callback adds here are already in the menu when
        // MenuHelper.prepareMenu runs.
        boolean res = callback.onCreateActionMode(mode, menu);
        MenuHelper.prepareMenu(menu);
        return res;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        callback.onDestroyActionMode(mode);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        boolean res = callback.onPrepareActionMode(mode, menu);
        MenuHelper.prepareMenu(menu);
        return res;
    }
}
