package app.gcs2;

import android.content.Context;

/** Opens the app's main screen; the Application registers one in ServiceLocator. */
public interface AppLauncher {
    void launchNotes(Context context);
}
