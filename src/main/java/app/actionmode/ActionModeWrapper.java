/*
 * An ActionMode that delegates each call to a wrapped ActionMode. getMenu differs from the rest:
 * instead of the raw menu it returns a MenuWrapper, so items added through the action mode's menu
 * go through MenuHelper's item preparation.
 */
package app.actionmode;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public class ActionModeWrapper extends ActionMode {
    public final ActionMode actionMode;

    public ActionModeWrapper(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    @Override
    public void finish() {
        actionMode.finish();
    }

    @Override
    public View getCustomView() {
        return actionMode.getCustomView();
    }

    @Override
    public Menu getMenu() {
        // A new MenuWrapper is built on every call. This means MenuHelper.prepareMenu runs on the
        // underlying menu each time, and callers get a different wrapper object per call even
        // though all of them write into the same wrapped menu.
        return new MenuWrapper(actionMode.getMenu());
    }

    @Override
    public MenuInflater getMenuInflater() {
        return actionMode.getMenuInflater();
    }

    @Override
    public CharSequence getSubtitle() {
        return actionMode.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return actionMode.getTitle();
    }

    @Override
    public void invalidate() {
        actionMode.invalidate();
    }

    @Override
    public void setCustomView(View view) {
        actionMode.setCustomView(view);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        actionMode.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(CharSequence title) {
        actionMode.setTitle(title);
    }

    @Override
    public void setSubtitle(int subtitleRes) {
        actionMode.setSubtitle(subtitleRes);
    }

    @Override
    public void setTitle(int titleRes) {
        actionMode.setTitle(titleRes);
    }
}
