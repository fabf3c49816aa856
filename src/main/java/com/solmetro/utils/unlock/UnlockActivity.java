/*
 * Holding screen shown until the application is authorized; it then finishes itself and starts the
 * intent stored in its postActivityIntent extra. Authorization is checked on each resume and,
 * through a weakly held ResumeTask queued on pause, once authentication completes. Both paths call
 * onAuthorized only while the activity is resumed. A static AtomicBoolean makes the launch happen
 * at most once until another UnlockActivity is constructed, and a static counter limits logging of
 * repeated calls. Back presses and state-listener updates are ignored.
 */
package com.solmetro.utils.unlock;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.analytics.AppUtils;
import app.lifecycle.BaseLifecycleDelegate;
import app.lifecycle.ProgressLaunchDelegate;
import app.lifecycle.IntentUtils;
import app.gcs2.AppLog;

import com.solmetro.gd.GDStateListener;
import com.solmetro.utils.Application;
import com.solmetro.utils.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class UnlockActivity extends BaseActivity implements GDStateListener {

    /**
     * Runs after authentication. The weak reference lets a finished activity be collected while
     * the task waits, and the task does nothing if the activity is gone, finishing or not resumed.
     */
    public static class ResumeTask implements Runnable {
        public final WeakReference<UnlockActivity> activityRef;

        public ResumeTask(UnlockActivity activity) {
            this.activityRef = new WeakReference<UnlockActivity>(activity);
        }

        @Override
        public void run() {
            UnlockActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                if (Application.isAuthorized() && activity.resumed) {
                    activity.onAuthorized();
                }
            }
        }
    }

    /**
     * Shared by all instances and reset to false by each constructor, so a new UnlockActivity can
     * launch again.
     */
    public static final AtomicBoolean authorized = new AtomicBoolean();
    /**
     * Never reset in this code; it counts onAuthorized calls across all instances, only to limit
     * logging.
     */
    public static final AtomicInteger authorizeCount = new AtomicInteger();
    public boolean resumed;

    public UnlockActivity() {
        authorized.set(false);
    }

    @Override
    public BaseLifecycleDelegate createDelegate() {
        return new ProgressLaunchDelegate(callbacks);
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
        super.onPause();

        // Check the authorization again once the application is authenticated.
        Application.runAfterAuthenticated(new ResumeTask(this), true);
        // Cleared after queuing the task, so a task that runs while the activity stays paused
        // skips onAuthorized and leaves it to onResume.
        resumed = false;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onResume() {
        delegate.handleResume();
        resumed = true;

        // Already authorized on resume: continue right away. Otherwise the task
        // posted in onPause does it once the application is authenticated.
        if (Application.isAuthorized() && resumed) {
            onAuthorized();
        }
    }

    /**
     * Back presses are ignored, so the back button cannot leave this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onLocked() {
    }

    @Override
    public void onAuthorized() {
        AppLog.logErrorMessage(this, "gp-lifecycle", "onAuthorized[UnlockActivity]");

        // Example: the first call gets 1 and, if it wins the flag, launches; later calls get 2 to
        // 9 and are logged; from 10 on they are silent.
        int threadCount = authorizeCount.incrementAndGet(); // count the calls

        // skip if we are already authorized
        if (authorized.compareAndSet(false, true)) {
            AppLog.logErrorMessage(this, "gp-lifecycle", "onAuthorized start");

            // unpack the intent
            // check the originating extra
            Intent currentIntent = getIntent();
            // Without the extra there is nothing to launch, so the call fails with
            // IllegalArgumentException after the flag has already been set to true.
            if (!currentIntent.hasExtra("com.solmetro.gcs.postActivityIntent")) {
                throw new IllegalArgumentException("Target intent not found in onAuthorized");
            }

            AppLog.logErrorMessage(this, "gp-lifecycle", "Has Extra target info");
            Intent postUnlockIntent = currentIntent.getParcelableExtra("com.solmetro.gcs.postActivityIntent");
            AppLog.logErrorMessage(this, "gp-lifecycle", IntentUtils.describeIntent(postUnlockIntent));

            // A launcher "android.intent.action.MAIN" intent, or an intent without categories
            // whose component is the Notes or Tasks main activity, is replaced by a plain
            // intent for the same component.
            boolean mainActivity = "android.intent.action.MAIN".equals(postUnlockIntent.getAction()) &&
                    postUnlockIntent.getCategories() != null && postUnlockIntent.getCategories().contains(Intent.CATEGORY_LAUNCHER);
            boolean needSpecifyComponent = postUnlockIntent.getCategories() == null &&
                    postUnlockIntent.getComponent() != null && ("com.garrobex.gd.tasks.ui.content.TasksMainActivity".equals(postUnlockIntent.getComponent().getClassName())
                    || "com.garrobex.gd.notes.ui.content.NotesMainActivity".equals(postUnlockIntent.getComponent().getClassName()));
            if (mainActivity || needSpecifyComponent) {
                Intent redirectIntent = new Intent();
                ComponentName componentName = postUnlockIntent.getComponent();
                // A MAIN launcher intent without a component throws NullPointerException here. The
                // replacement keeps only the package and class name, so the original action,
                // categories, data and extras are dropped.
                Objects.requireNonNull(componentName);
                redirectIntent.setClassName(componentName.getPackageName(), componentName.getClassName());
                postUnlockIntent = redirectIntent;
            }

            // add new task flags
            postUnlockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // add instance data
            try {
                postUnlockIntent.putExtra("com.solmetro.gcs.postActivityRelaunched", true);
            } catch (Exception e) {
                AppLog.logErrorMessage(this, "gp-lifecycle", "Could not add RELAUNCHED info to postUnlockedIntent");
            }

            // finish the current activity
            AppLog.logErrorMessage(this, "gp-lifecycle", "onAuthorized: Finishing UnlockActivity");
            // finish is called before startActivity, so this screen is already finishing when the
            // target starts.
            finish();

            // launch the intent
            AppLog.logErrorFormat(this, "gp-lifecycle", "Starting target activity %s", postUnlockIntent.getComponent() != null ? postUnlockIntent.getComponent().getClassName() : "unknown");
            try {
                // Authorization is checked again at launch time; when it no longer holds, the
                // start waits until authentication completes.
                if (Application.isAuthorized()) {
                    AppLog.logErrorMessage(this, "gp-lifecycle", "startActivity immediately");
                    startActivity(postUnlockIntent);
                } else {
                    AppLog.logErrorMessage(this, "gp-lifecycle", "startActivity after app is authenticated");
                    final Intent intent = postUnlockIntent;
                    // The deferred start runs later, outside this try, so a SecurityException from
                    // it is not caught here.
                    Application.runAfterAuthenticated(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(intent);
                        }
                    }, true);
                }
            } catch (SecurityException e) {
                // Security Exception will be thrown if the target activity is not exported,
                // and it's trying to launch the activity from different package.
                AppUtils.showToastText(this, getString(R.string.permission_denial), Toast.LENGTH_SHORT);
                AppLog.logInfoMessage(this, "gp-lifecycle",
                        "SecurityException: " + e.getMessage());
            }
            AppLog.logErrorMessage(this, "gp-lifecycle", "onAuthorized end");
        } else if (threadCount < 10) {
            // log only the first few redundant calls
            AppLog.logVerboseMessage(this, "gp-lifecycle", "onAuthorized is called while container is already authorized");
        }
    }

    /**
     * Policy, config, entitlement, service and wipe updates are ignored by this screen.
     */
    @Override
    public void onUpdatePolicy(Map<String, Object> arg0) {
    }

    @Override
    public void onUpdateConfig(Map<String, Object> arg0) {
    }

    @Override
    public void onUpdateEntitlements() {
    }

    @Override
    public void onUpdateServices() {
    }

    @Override
    public void onWiped() {
    }
}
