/*
 * Query text listener for the apps search view that stores the launch pad activity passed in.
 */
package app.launcher;

import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.ui.view.AppsSearchView;

public class SearchViewListener implements AppsSearchView.QueryTextListener {
    public final LaunchPadActivity activity;

    public SearchViewListener(LaunchPadActivity listener) {
        this.activity = listener;
    }
}
