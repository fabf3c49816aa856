/*
 * Hosts the NUI document editor inside an AppCompatDelegate, and defers its creation steps to an
 * EulaUnlockDelegate. The platform callbacks onCreate, onPostCreate, onResume and onActivityResult
 * go to lifecycleHelper. The ActivityHost callbacks call the NUIActivity versions and keep the
 * delegate in step. The other lifecycle, menu, title and content-view methods forward straight to
 * the delegate, which is built on the first getDelegate call. onCreateContent reads the attachment
 * name from the current intent and shows it in the footer.
 */
package com.garrobex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

import app.gcs2.AppLog;
import app.lifecycle.ActivityHost;
import app.lifecycle.EulaUnlockDelegate;

import com.artifex.sonui.editor.NUIActivity;
import com.artifex.sonui.editor.SOTextView;
import com.solmetro.utils.SecureContextWrapper;

import kotlin.Lazy;
import kotlin.LazyKt;

@SuppressLint("MissingSuperCall")
public final class ArtifexActivity extends NUIActivity {
    /**
     * Falls back to an empty string when there is no intent or no ATTACHMENT_NAME extra, so it is
     * non-null once onCreateContent has run.
     */
    public String attachmentName;
    public SOTextView footerView;

    /**
     * Built on the first getDelegate call and reused by every later forward; the activity is
     * passed both as the host and as the delegate's callback.
     */
    public final Lazy delegateLazy = LazyKt.lazy(() -> AppCompatDelegate.create(this, this));

    // Lifecycle steps that the helper runs once the secure context is ready
    public final ActivityHost callbacks = new ActivityHost(this) {
        @Override
        public void onCreateContent(Bundle state) {
            Intent tempIntent = getIntent();
            if(tempIntent != null){
                attachmentName = tempIntent.getStringExtra("ATTACHMENT_NAME");
                if(attachmentName == null){
                    attachmentName = "";
                }
            }
            else{
                attachmentName = "";
            }
            // findViewById returns null when mNUIView holds no footer_text view, so the text is
            // only set when the footer is found.
            ArtifexActivity.this.footerView = ArtifexActivity.this.mNUIView.findViewById(R.id.footer_text);
            if(footerView != null){
                footerView.setText(attachmentName);
            }
        }

        @Override
        public void onPreCreate(Bundle state) {
            // installViewFactory and delegate.onCreate must run before super.onCreate inflates any
            // views, so that AppCompat can supply its own widget versions.
            final AppCompatDelegate delegate = ArtifexActivity.this.getDelegate();
            delegate.installViewFactory();
            delegate.onCreate(state);
            ArtifexActivity.super.onCreate(state);
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            // The superclass runs first and the delegate second, the same order onResume uses with
            // onPostResume.
            ArtifexActivity.super.onPostCreate(savedInstanceState);
            ArtifexActivity.this.getDelegate().onPostCreate(savedInstanceState);
        }

        @Override
        public void handleActivityResult(int requestCode, int resultCode, Intent data) {
            // Calls NUIActivity's version directly, because this.onActivityResult would hand the
            // call back to lifecycleHelper.
            ArtifexActivity.super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onResume() {
            // Uses super.onResume because this class's onResume only forwards to lifecycleHelper.
            ArtifexActivity.super.onResume();
            ArtifexActivity.this.getDelegate().onPostResume();
        }

        @Override
        public void onRestoreState(Bundle savedInstanceState) {
            ArtifexActivity.this.onRestoreInstanceState(savedInstanceState);
        }

        @Override
        public SharedPreferences getSharedPrefs(String name, int mode) {
            SharedPreferences preferences = ArtifexActivity.super.getSharedPreferences(name, mode);
            return preferences;
        }
    };

    public final EulaUnlockDelegate lifecycleHelper = new EulaUnlockDelegate(callbacks);

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Every addContentView and setContentView variant goes only to the delegate, not to the
        // superclass, so AppCompat builds the content hierarchy.
        this.getDelegate().addContentView(view, params);
    }

    @Override
    public AppCompatDelegate getDelegate() {
        // The cast holds because the lazy initializer only ever returns an AppCompatDelegate.
        return (AppCompatDelegate)this.delegateLazy.getValue();
    }

    @Override
    public MenuInflater getMenuInflater() {
        MenuInflater inflater = this.getDelegate().getMenuInflater();
        return inflater;
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
        this.getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity itself is passed along with the result values.
        this.lifecycleHelper.handleActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EulaUnlockDelegate helper = this.lifecycleHelper;
        // Only the first call sets up the secure context; later calls are ignored
        if (helper.createCallCount++ > 0) {
            AppLog.logWarning(helper, "gp-lifecycle", "super.onCreate called more than once. Ignoring this and subsequent calls.");
        } else {
            AppLog.logDebug(helper, "gp-lifecycle", "initSecureContextWrapper");
            // The secure context wraps the helper's activity and is set before launch receives the
            // saved state.
            helper.secureContext = new SecureContextWrapper(helper.activity);
            AppLog.logDebug(helper, "gp-lifecycle", "doOnCreate");
            helper.launch(savedInstanceState, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true whatever the superclass returns, so the menu is always shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The delegate is torn down before the superclass, the reverse of onStart and onStop,
        // where the superclass runs first.
        this.getDelegate().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Later getIntent calls, such as the one in onCreateContent, then read this intent instead
        // of the launch intent.
        this.setIntent(newIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button becomes a Back press: a down event followed by an up event, so key
        // handling sees a whole keystroke.
        if(item.getItemId() ==android.R.id.home){
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        this.lifecycleHelper.handlePostCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        this.lifecycleHelper.handleResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // The delegate writes its state into outState before the superclass saves it.
        this.getDelegate().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.getDelegate().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.getDelegate().onStop();
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the delegate's action bar title the same as the window title.
        this.getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResId) {
        this.getDelegate().setContentView(layoutResId);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // The resource id is resolved to text because the delegate's setTitle takes a
        // CharSequence.
        this.getDelegate().setTitle(this.getResources().getText(titleId));
    }

    @Override
    public void setContentView(View view) {
        this.getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        this.getDelegate().setContentView(view, params);
    }

    public static final int DEFAULT_MODE = 0;
}
