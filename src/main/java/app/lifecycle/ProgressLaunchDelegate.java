/*
 * Starts an activity without any authorization checks. It recovers the instance state, lets the
 * host pre-create, initializes the activity with GDAndroid, lets the host create content, and then
 * replaces the content view with a progress bar layout.
 */
package app.lifecycle;

import android.os.Bundle;

import app.util.common.base.ResultCallback;

import com.solmetro.gd.GDAndroid;
import com.solmetro.utils.R;

public class ProgressLaunchDelegate extends BaseLifecycleDelegate {
    public ProgressLaunchDelegate(ActivityHost host) { super(host); }

    @Override
    public void launch(Bundle savedInstanceState, ResultCallback<Bundle, Void> callback) {
        savedInstanceState = IntentUtils.restoreBundle(activity, savedInstanceState);
        host.onPreCreate(savedInstanceState);
        GDAndroid.getInstance().activityInit(activity);
        host.onCreateContent(savedInstanceState);
        // Setting the content view last replaces whatever onCreateContent set; the callback
        // argument is never invoked.
        activity.setContentView(R.layout.progress_bar_view);
    }
}
