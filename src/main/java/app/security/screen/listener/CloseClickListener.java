package app.security.screen.listener;

import android.view.View;

import com.solmetro.launcher.bis.security_screen.view.SecurityStatusActivity;

/**
 * Listener class for close button on Security Status Screen.
 */
public class CloseClickListener implements View.OnClickListener {
    public final SecurityStatusActivity activity;

    /**
     * Listener class constructor
     *
     * @param activity The activity who holds Close Button.
     */
    public CloseClickListener(final SecurityStatusActivity activity) {
        this.activity = activity;
    }

    /**
     * Close the activity as close button was pushed.
     *
     * @param view the clicked view, not used.
     */
    @Override
    public void onClick(final View view) {
        // Finishing the activity closes the Security Status Screen. The view argument is ignored,
        // so this listener can be attached to any close control.
        activity.finish();
    }
}
