/*
 * Base activity that hands its lifecycle to a delegate chosen by the subclass through
 * createDelegate. The callbacks host lets that delegate run the framework's own super
 * implementations without re-entering this class's overrides. onCreate installs a
 * SecureContextWrapper on the delegate before launching it. getSharedPreferences sends listed
 * names through that wrapper and all other names to the plain framework store.
 */
package com.solmetro.utils.unlock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.lifecycle.ActivityHost;
import app.lifecycle.BaseLifecycleDelegate;
import app.gcs2.AppLog;

import com.solmetro.utils.SecureContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Each callback calls BaseActivity.super or a hook on this activity; calling the overridden
     * method on this activity instead would route back into the delegate.
     */
    public final ActivityHost callbacks = new ActivityHost(this) {
        @Override
        public SharedPreferences getSharedPrefs(String name,
                                                int mode) {
            return BaseActivity.super.getSharedPreferences(name, mode);
        }

        @Override
        public void handleActivityResult(int requestCodeFromCaller,
                                         int resultCode, Intent data) {
            BaseActivity.super.onActivityResult(
                    requestCodeFromCaller, resultCode, data);
        }

        @Override
        public void onPreCreate(Bundle savedInstanceState) {
            BaseActivity.super.onCreate(savedInstanceState);
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            BaseActivity.super.onPostCreate(savedInstanceState);
        }

        @Override
        public void onResume() {
            BaseActivity.super.onResume();
        }

        @Override
        public void onCreateContent(Bundle savedInstanceState) {
            BaseActivity.this.onPreCreate(savedInstanceState);
        }

        @Override
        public void onRestoreState(Bundle bundle) {
            BaseActivity.this.onRestoreInstanceState(bundle);
        }
    };
    /**
     * Created during field initialization, after callbacks and before any subclass constructor
     * body runs, so createDelegate may use callbacks but not fields a subclass sets in its
     * constructor.
     */
    public BaseLifecycleDelegate delegate = createDelegate();

    public BaseActivity() {
    }

    public abstract BaseLifecycleDelegate createDelegate();

    public abstract void onPreCreate(Bundle savedState);

    @Override
    public SharedPreferences getSharedPreferences(String prefs, int mode) {
        SharedPreferences sharedPreferences;
        // Only names in SecureContextWrapper.allowedPrefs use the wrapper assigned in onCreate.
        // Any other name is logged and served by super.getSharedPreferences through the host.
        if (SecureContextWrapper.allowedPrefs.contains(prefs)) {
            sharedPreferences = delegate.secureContext.getSharedPreferences(prefs, mode);
        } else {
            AppLog.logVerboseMessage(delegate, "gp-lifecycle", "Using raw shared preferences");
            sharedPreferences = delegate.host.getSharedPrefs(prefs, mode);
        }
        return sharedPreferences;
    }

    @Override
    public void onActivityResult(int requestCodeFromCaller, int resultCode, Intent data) {
        delegate.handleActivityResult(requestCodeFromCaller, resultCode, data, this);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public final void onCreate(Bundle savedState) {
        // The wrapper is set before launch so it is in place when the delegate starts.
        // super.onCreate is not called here; the delegate reaches it through
        // callbacks.onPreCreate.
        delegate.secureContext = new SecureContextWrapper(this);
        delegate.launch(savedState, null);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onPostCreate(Bundle savedState) {
        delegate.handlePostCreate(savedState);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onResume() {
        delegate.handleResume();
    }
}
