/*
 * Decides how an activity starts based on authorization and EULA acceptance. If the app is
 * authorized and the EULA is accepted, the host builds its content. If the app is authorized but
 * the EULA is not accepted, the EULA screen opens and this activity finishes. If the app is
 * unauthorized, the activity is always finished after either the package launch activity, an
 * unlock screen carrying the original intent and state, or the EULA screen is started.
 */
package app.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.gcs2.AppLog;
import app.util.common.base.ResultCallback;

import com.garrobex.ui.about.AcceptEulaActivity;
import com.solmetro.gd.GDAndroid;
import com.solmetro.utils.Application;
import com.solmetro.utils.unlock.UnlockActivity;

import lib.menu.MenuHelper;

public class EulaUnlockDelegate extends BaseLifecycleDelegate {
    public EulaUnlockDelegate(ActivityHost host) { super(host); }

    @Override
    public void launch(Bundle savedInstanceState, ResultCallback<Bundle, Void> callback) {
        final Activity activity = this.activity;
        final ActivityHost host = this.host;
        Bundle restoredState = IntentUtils.restoreBundle(activity, savedInstanceState);

        boolean isAlreadyAuthorized = Application.isAuthorized();
        // The host receives restored state only when already authorized; otherwise onPreCreate
        // gets null even if a bundle was recovered.
        host.onPreCreate(isAlreadyAuthorized ? restoredState : null);
        if (isAlreadyAuthorized) {
            GDAndroid.getInstance().activityInit(activity);
        }


        // Authorization is queried again rather than reusing the earlier value.
        if (Application.isAuthorized()) {
            // we are authorized, check for EULA
            if (!MenuHelper.isEulaAccepted()) {
                activity.startActivity(new Intent(activity, AcceptEulaActivity.class));
                this.activity.finish();
            } else {
                // Both the callback and onCreateContent receive the original savedInstanceState,
                // not the bundle recovered from the intent.
                if (callback != null) callback.onResult(savedInstanceState);
                host.onCreateContent(savedInstanceState);
            }
        } else {
            if (MenuHelper.isEulaAccepted()) {
                PackageManager manager = activity.getPackageManager();
                Intent intent = manager.getLaunchIntentForPackage(activity.getPackageName());
                // The launch activity restarts in a fresh task only when there is saved state and
                // the launch intent has no component or names a different class than this
                // activity. In every other case, the unlock screen is started.
                if (savedInstanceState != null &&
                        intent != null && (intent.getComponent() == null ||
                        !activity.getLocalClassName().equals(intent.getComponent().getClassName()))) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                } else {
                    AppLog.logWarningFormat(activity, "gp-lifecycle", "startUnlockActivity mode=%d", 1);
                    Intent unlockIntent = new Intent();
                    unlockIntent.setClass(activity, UnlockActivity.class);
                    Intent postActivityIntent = activity.getIntent();
                    AppLog.logErrorMessage(postActivityIntent, "gp-lifecycle", IntentUtils.describeIntent(postActivityIntent));
                    unlockIntent.putExtra("com.solmetro.gcs.postActivityIntent", postActivityIntent);
                    // State is attached to the activity's own intent under the key restoreBundle
                    // reads, so it can be recovered when that intent is relaunched after
                    // unlocking.
                    if (savedInstanceState != null) {
                        postActivityIntent.putExtra("com.solmetro.gcs.postActivityBundle", savedInstanceState);
                    }
                    unlockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppLog.logWarningFormat(activity, "gp-lifecycle", "startUnlockActivity intent=%s", IntentUtils.describeIntent(unlockIntent));
                    activity.startActivity(unlockIntent);
                }
            } else {
                activity.startActivity(new Intent(activity, AcceptEulaActivity.class));
            }

            // Reached on every unauthorized path, so this activity never continues after starting
            // the replacement screen.
            this.activity.finish();
        }
    }
}
