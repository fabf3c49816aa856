/*
 * Close listener for the apps search view that keeps the launch pad activity it was created with.
 */
package app.launcher;

import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.ui.view.AppsSearchView;

public class SearchCallback implements AppsSearchView.CloseListener {
    public final LaunchPadActivity activity;
    public SearchCallback(LaunchPadActivity activity) {
        this.activity = activity;
    }
}
