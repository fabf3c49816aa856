package app.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Activity-side callbacks that the lifecycle delegates call into.
 */
public abstract class ActivityHost {
    /**
     * The activity the delegates act on. BaseLifecycleDelegate copies it once, when it is
     * constructed.
     */
    public final Activity activity;

    /**
     * The host is bound to one activity for its lifetime. EulaUnlockDelegate may pass null to
     * onPreCreate, so implementations must accept a null bundle there.
     */
    public ActivityHost(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called before the activity is initialized with the container.
     */
    public abstract void onPreCreate(Bundle savedInstanceState);

    /**
     * Called when ready to create the content view.
     */
    public abstract void onCreateContent(Bundle savedInstanceState);

    /**
     * Hook for subclass activities to restore their state from instance state.
     */
    public abstract void onRestoreState(Bundle savedInstanceState);

    /**
     * Called from onPostCreate with the restored instance state.
     */
    public abstract void onPostCreate(Bundle savedInstanceState);

    /**
     * Called from onResume.
     */
    public abstract void onResume();

    /**
     * Hook for subclass activities to handle onActivityResult events.
     */
    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Returns shared preferences for the given name and mode.
     */
    public abstract SharedPreferences getSharedPrefs(String name, int mode);
}
