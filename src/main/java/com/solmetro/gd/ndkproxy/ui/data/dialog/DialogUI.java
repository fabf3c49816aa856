/*
 * Base for modal dialog UI objects. Every subclass is modal, and closing reports a paused state.
 * Subclasses supply showDialog to display themselves on an activity.
 */
package com.solmetro.gd.ndkproxy.ui.data.dialog;

import android.app.Activity;

import com.solmetro.gd.ndkproxy.ui.BBUIType;
import com.solmetro.gd.ndkproxy.ui.data.base.BBDUIObject;
import com.solmetro.gd.ndkproxy.ui.data.base.BBDUIState;

public abstract class DialogUI extends BBDUIObject {

    /**
     * Defaults to true, so the two-argument constructor leaves the dynamic background on.
     */
    private boolean mDynamicsBackgroundEnabled = true;

    public DialogUI(BBUIType type, long id) {
        super(type, id);
    }

    public DialogUI(BBUIType type, long id, boolean isDynamicsBackgroundEnabled) {
        super(type, id);
        mDynamicsBackgroundEnabled = isDynamicsBackgroundEnabled;
    }

    @Override
    public final boolean isModal() {
        return true;
    }

    public final void close() {
        // Closing only signals STATE_PAUSED, and the method is final so subclasses cannot change
        // it.
        onStateChanged(BBDUIState.STATE_PAUSED);
    }

    /**
     * Shows the dialog for this BBDUIObject on the given activity.
     */
    public abstract boolean showDialog(Activity context);

    public boolean isDynamicsBackgroundEnabled() {
        return mDynamicsBackgroundEnabled;
    }
}
