/*
 * Handles taps on the launcher button. When the user is authorized it first starts the push
 * registrar and runs one deferred push channel task, then opens LaunchPadActivity from the
 * activity hosting the button. Before starting it hides the soft keyboard, and afterwards it makes
 * the hosting window ignore touches for 300 ms, with ClearWindowFlagRunnable lifting the block.
 */
package app.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import app.push.PushRegistrar;
import app.push.SinglePushChannel;
import com.solmetro.launcher.LaunchPadActivity;
import launcher.util.LauncherLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

public class LaunchButtonClickListener implements View.OnClickListener {
    public final LaunchpadButtonManager launcher;

    public LaunchButtonClickListener(LaunchpadButtonManager manager) {
        this.launcher = manager;
    }

    @Override
    public void onClick(View v) {
        LauncherLog.logInfoTagged(LaunchpadButtonManager.class, "LAUNCHER_LIB", "launcher button onClick");

        if (launcher.isAuthorized()) {
            PushRegistrar.start();
            PushRegistrar instance = PushRegistrar.instance;
            Objects.requireNonNull(instance.channel);
            HashMap<SinglePushChannel.PendingTask, Runnable> pendingTasks = SinglePushChannel.pendingTasks;
            // CONNECT takes priority: when it is queued, a pending REGISTER_TOKEN task is not run
            // here.
            if (pendingTasks.containsKey(SinglePushChannel.PendingTask.CONNECT)) {
                Objects.requireNonNull(instance.channel);
                Runnable connectTask = SinglePushChannel.pendingTasks.get(SinglePushChannel.PendingTask.CONNECT);
                if (connectTask != null) {
                    connectTask.run();
                }
            } else {
                Objects.requireNonNull(instance.channel);
                if (SinglePushChannel.pendingTasks.containsKey(SinglePushChannel.PendingTask.REGISTER_TOKEN)) {
                    Objects.requireNonNull(instance.channel);
                    Runnable registerTokenTask = SinglePushChannel.pendingTasks.get(SinglePushChannel.PendingTask.REGISTER_TOKEN);
                    if (registerTokenTask != null) {
                        registerTokenTask.run();
                    }
                }
            }
            Objects.requireNonNull(instance.channel);
            // Clearing drops every pending task, including any not chosen above, so a CONNECT and
            // a REGISTER_TOKEN queued together result in only CONNECT running.
            SinglePushChannel.pendingTasks.clear();
        }
        LaunchpadButtonManager manager = this.launcher;
        Objects.requireNonNull(manager);
        LauncherLog.logInfoTagged(LaunchpadButtonManager.class, "LAUNCHER_LIB", "showLauncherActivity");
        Activity hostingActivity;
        // Only an Activity context can start the launcher for a result; any other context leads to
        // the error log and nothing opens.
        if (v.getContext() instanceof Activity) {
            hostingActivity = (Activity) v.getContext();
        } else {
            hostingActivity = null;
        }
        if (hostingActivity == null) {
            LauncherLog.logErrorTagged(LaunchpadButtonManager.class, "LAUNCHER_LIB", "hostingActivity is null");
        } else {
            // Hides the keyboard using the focused view's window token so it does not stay over
            // the launcher.
            if (hostingActivity.getCurrentFocus() != null) {
                View currentFocus = hostingActivity.getCurrentFocus();
                InputMethodManager inputMethodManager =
                        (InputMethodManager) hostingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            Intent intent = new Intent(hostingActivity, LaunchPadActivity.class);
            // setFlags replaces any flags on the intent with just FLAG_ACTIVITY_NO_ANIMATION,
            // suppressing the opening transition.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The result comes back to the hosting activity's onActivityResult under the
            // request code the Application gave AuthorizationManager.
            hostingActivity.startActivityForResult(intent, AuthorizationManager.getInstance().code);
            manager.inFullScreenVideo = true;
            // Block touches on the hosting activity while the launcher opens
            hostingActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            WeakReference<Activity> reference = new WeakReference<>(hostingActivity);
            // The block is lifted 300 ms later by posting on the decor view; the weak reference
            // lets the activity be collected in the meantime.
            hostingActivity.getWindow().getDecorView().postDelayed(new ClearWindowFlagRunnable(manager, reference), 300L);
        }
    }
}
