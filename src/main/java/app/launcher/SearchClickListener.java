/*
 * Click listener that sets search mode, then applies whatever mode the activity holds afterwards.
 */
package app.launcher;

import android.view.View;

import app.launchpad.LaunchMode;

import com.solmetro.launcher.LaunchPadActivity;

public class SearchClickListener implements View.OnClickListener {
    public final LaunchPadActivity activity;

    public SearchClickListener(LaunchPadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LaunchPadActivity.setMode(activity, LaunchMode.SEARCH);
        // Applies activity.mode as read after setMode, not the SEARCH constant.
        activity.applyMode(activity.mode);
    }
}
