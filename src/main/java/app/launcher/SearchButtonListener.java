package app.launcher;

import android.view.View;

import app.launchpad.LaunchMode;

import com.solmetro.launcher.LaunchPadActivity;

public class SearchButtonListener implements View.OnClickListener {
    public final LaunchPadActivity activity;

    /**
     * Unlike SearchClickListener, this only applies search mode and does not refresh the views.
     */
    @Override
    public void onClick(View v) {
        LaunchPadActivity.applyMode(activity, LaunchMode.SEARCH);
    }

    public SearchButtonListener(LaunchPadActivity activity) {
        this.activity = activity;
    }
}
