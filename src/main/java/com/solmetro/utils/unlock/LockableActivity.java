/*
 * Activity base that pairs an EulaUnlockDelegate with a NightModeController. The onPreCreate hook
 * applies night mode with the saved state, and night-mode changes are forwarded to the controller.
 * On restart, the controller may recreate the activity if the mode changed.
 */
package com.solmetro.utils.unlock;

import android.os.Bundle;

import app.lifecycle.EulaUnlockDelegate;
import app.lifecycle.NightModeCallback;
import app.lifecycle.NightModeController;
import app.lifecycle.BaseLifecycleDelegate;

public abstract class LockableActivity extends BaseActivity {
    public final NightModeCallback lockController;

    public LockableActivity() {
        lockController = new NightModeController(this);
    }

    @Override
    public BaseLifecycleDelegate createDelegate() {
        return new EulaUnlockDelegate(this.callbacks);
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        // lockController is assigned in the constructor, so the hook does nothing if it runs while
        // the field is still null.
        if (lockController != null) {
            lockController.applyNightMode(savedInstanceState);
        }
    }

    @Override
    public void onNightModeChanged(int mode) {
        super.onNightModeChanged(mode);
        if (lockController != null) {
            lockController.onNightModeChanged(mode);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (lockController != null) {
            lockController.recreateIfChanged();
        }
    }
}
