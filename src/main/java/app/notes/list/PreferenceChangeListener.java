/*
 * Forwards each change on the preferences it is registered with to the activity's pullSyncHandler.
 */
package app.notes.list;

import android.content.SharedPreferences;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

/**
 * Any preference change, whatever the key, refreshes the activity's drawer.
 */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final NotesMainActivity activity;

    public PreferenceChangeListener(NotesMainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Neither the preferences nor the key are read.
        activity.pullSyncHandler.refresh();
    }

}
