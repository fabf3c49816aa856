/*
 * Shared activity lifecycle handling that calls back into an ActivityHost. handlePostCreate
 * recovers instance state, falling back to a bundle carried on the launching intent, before
 * handing it to the host. handleResume lets the host resume and then finishes the activity if the
 * Shutdown service reports a shutdown in progress. handleActivityResult handles request code 54321
 * itself, by opening an about screen or routing a launcher action to the note or task service, and
 * forwards every other result to the host. Subclasses supply launch, which decides how the
 * activity starts.
 */
package app.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.artifex.AnalyticsTracker;
import app.artifex.ModuleBase;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import app.gcs.transfer.RequestDispatcher;
import app.notes2.NoteService;
import app.tasks.TaskService;
import app.util.common.base.ResultCallback;

import com.garrobex.ui.about.AboutPreferencesActivity;
import com.solmetro.utils.SecureContextWrapper;
import com.solmetro.utils.Shutdown;

public abstract class BaseLifecycleDelegate {
    public final ActivityHost host;
    public final Activity activity;
    /**
     * Looked up from the ServiceLocator when the delegate is constructed, not on each resume.
     */
    public Shutdown shutdown = ServiceLocator.get(Shutdown.class);
    public SecureContextWrapper secureContext;
    public int launchFlags;
    public int createCallCount;

    public BaseLifecycleDelegate(ActivityHost host) {
        this.host = host;
        this.activity = host.activity;
    }

    public void handlePostCreate(Bundle savedInstanceState) {
        AppLog.logErrorMessage(this, "gp-lifecycle", "onPostCreate");
        // When the system passes null, the bundle stored under the postActivityBundle extra of the
        // activity's intent is used instead. It may still be null.
        savedInstanceState = IntentUtils.restoreBundle(activity, savedInstanceState);
        // onRestoreState runs only for a non-null bundle, while onPostCreate below is always
        // called, possibly with null.
        if (savedInstanceState != null) {
            host.onRestoreState(savedInstanceState);
        }

        host.onPostCreate(savedInstanceState);
    }

    public void handleResume() {
        AppLog.logErrorMessage(this, "gp-lifecycle", "onResume");

        host.onResume();

        // The check comes after host.onResume, so the host's resume work still runs before the
        // activity is finished.
        if (shutdown.isShuttingDown()) {
            // cancel this activity
            activity.finish();
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, final Intent data, final Activity unlockActivity) {
        AppLog.logErrorMessage(this, "gp-lifecycle", "onActivityResult");

        // Results for request code 54321 never reach host.handleActivityResult; result codes other
        // than 100 and 200 under this request code are silently ignored.
        if (requestCode == 54321) {
            switch (resultCode) {
                // The activity is started from unlockActivity, not from this delegate's activity.
                case 100:
                    // reading the static field initializes the class
                    int flags = AboutPreferencesActivity.flags;
                    unlockActivity.startActivity(new Intent(unlockActivity, AboutPreferencesActivity.class));
                    break;
                case 200:
                    // For result code 200, data must be non-null; a null intent would throw here.
                    String action = data.getStringExtra("action");
                    AppLog.logErrorMessage(
                            unlockActivity,
                            "gp-lifecycle",
                            "launcher " + action + " action request"
                    );

                    Context context = unlockActivity.getApplicationContext();

                    String actionMode = data.getStringExtra("action");

                    // Both services are resolved by name and may be null; each branch below checks
                    // before use and logs a verbose message instead of failing.
                    TaskService tasks = (TaskService) ServiceLocator.getByName("TaskServiceApi");
                    NoteService notes = (NoteService) ServiceLocator.getByName("NoteServiceApi");
                    RequestDispatcher dispatcher = RequestDispatcher.INSTANCE;
                    // A null action is mapped to the empty string, which avoids a
                    // NullPointerException in the string switch; an empty or unrecognised action
                    // matches no case and does nothing.
                    switch (actionMode == null
                            ? "" : actionMode) {
                        case "NewNote":
                            if (notes != null) {
                                // The dispatcher's pending flag is cleared only when a service is
                                // found, before the service call is made.
                                dispatcher.pending = false;
                                notes.newNote(context, null);
                            } else {
                                AppLog.logVerboseMessage(
                                        ModuleBase.class,
                                        "gp-icc",
                                        "failed to find note service"
                                );
                            }
                            break;
                        case "LaunchNotes":
                            if (notes != null) {
                                dispatcher.pending = false;
                                notes.launchNotes(context, null);
                            } else {
                                AppLog.logVerboseMessage(
                                        ModuleBase.class,
                                        "gp-icc",
                                        "failed to find note service"
                                );
                            }
                            break;
                        case "NewTask":
                            if (tasks != null) {
                                // Only the NewTask path records an adoption event.
                                AnalyticsTracker.recordAdoption(
                                        "Create Task (via ICC)"
                                );
                                dispatcher.pending = false;
                                tasks.newTask(context, null);
                            } else {
                                AppLog.logVerboseMessage(
                                        ModuleBase.class,
                                        "gp-icc",
                                        "failed to find task service"
                                );
                            }
                            break;
                        case "LaunchTasks":
                            if (tasks != null) {
                                dispatcher.pending = false;
                                tasks.launchTasks(context, null);
                            } else {
                                AppLog.logVerboseMessage(
                                        ModuleBase.class,
                                        "gp-icc",
                                        "failed to find task service"
                                );
                            }
                            break;
                    }
                    break;
            }
        } else {
            host.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public abstract void launch(Bundle savedInstanceState, ResultCallback<Bundle, Void> callback);
}
