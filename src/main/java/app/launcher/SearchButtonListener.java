/*
 * Click listener that puts the launch pad into search mode. It records SEARCH through setMode,
 * then applies the SEARCH constant directly rather than reading the mode back.
 */
package app.launcher;

import android.view.View;

import app.launchpad.LaunchMode;

import com.solmetro.launcher.LaunchPadActivity;

public class SearchButtonListener implements View.OnClickListener {
    public final LaunchPadActivity activity;

    /**
     * Applies search mode, as SearchClickListener does.
     */
    @Override
    public void onClick(View v) {
        LaunchPadActivity.setMode(activity, LaunchMode.SEARCH);
        activity.applyMode(LaunchMode.SEARCH);
    }

    public SearchButtonListener(LaunchPadActivity activity) {
        this.activity = activity;
    }
}
