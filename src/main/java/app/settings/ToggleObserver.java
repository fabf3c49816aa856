package app.settings;

import androidx.lifecycle.Observer;

import java.util.Objects;

/**
 * Observes the sync toggle. When it is on, the sync status is updated;
 * otherwise more sync is disabled and the last sync date is shown.
 */
public final class ToggleObserver
        implements Observer<Boolean>
{
    public final SyncSettingsFragment settingsFragment;

    public ToggleObserver(SyncSettingsFragment syncSettingsFragment) {
        this.settingsFragment = syncSettingsFragment;
    }

    @Override
    public final void onChanged(Boolean object) {
        SyncSettingsFragment this_=settingsFragment;
        // Unboxing throws NullPointerException, so the observed value must never be null.
        Boolean nonTasksSync = (Boolean) object;
        Objects.requireNonNull(this_);
        // On: show the current sync status. Off: disable more-sync and show the last sync date
        // instead.
        if (nonTasksSync) {
            this_.updateSyncStatus(this_.syncStatusTracker.getStatus());
        } else {
            this_.setMoreSyncEnabled(false);
            this_.showLastSyncDate();
        }
    }
}
