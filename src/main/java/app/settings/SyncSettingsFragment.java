/*
 * Sync settings screen where a timeout list and a persistent-sync switch take effect on change and
 * set settingsChanged, which makes onDestroy ask the sync starter to sync settings. For any app
 * type other than NOTES, a "more sync" entry shows the last sync date or an in-progress note,
 * driven by the extended sync status tracker and network callbacks. Clicking it stores a new date
 * 14 days before the stored "tasks" old date and requests a background sync. For NOTES that entry
 * is removed and no listeners are registered. onCreatePreferences must run first, since it fetches
 * the services and preferences the other methods use.
 */
package app.settings;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.gcs2.AppConstants;
import app.gcs2.ServiceLocator;
import store.keyvalue.FlaggedSyncStateStore;
import app.followme.FollowMeManager;
import network.logging.NetworkCallbackHelper;
import network.logging.NetworkListener;
import app.tasks.status.ExtendedSyncStatus;
import app.tasks.status.StatusListener;
import app.sync3.ForegroundSyncLauncher;
import app.sync3.SyncJobScheduler;

import com.garrobex.account.AccountManager;
import com.garrobex.extendedsync.ExtendedSyncStatusTracker;
import com.garrobex.sync.FlaggedSyncStateEntry;
import com.garrobex.sync.SyncUtilities;
import com.solmetro.utils.Application;
import com.solmetro.utils.R;

import org.joda.time.Duration;
import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormat;
import androidx.preference.PreferenceFragmentCompat;

/**
 * This is the UI for the sync settings.
 */
public final class SyncSettingsFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
                StatusListener, NetworkListener {
    /**
     * These services are fetched in onCreatePreferences, so they stay null until it has run.
     */
    public SyncJobScheduler syncTimeoutController;
    public ForegroundSyncLauncher persistentSyncController;
    public FollowMeManager syncStarter;
    public FlaggedSyncStateStore syncStateStore;
    public ExtendedSyncStatusTracker syncStatusTracker;

    /**
     * Set by every accepted change in onPreferenceChange. onDestroy reads it to decide whether to
     * call syncSettingsAsync.
     */
    public boolean settingsChanged;

    public ListPreference timeoutPreference;
    public SwitchPreferenceCompat persistentSyncSwitch;
    public Preference moreSyncPreference;

    public NetworkCallbackHelper networkCallbackHelper;
    /**
     * Starts as false and is observed by ToggleObserver only when the app type is not NOTES.
     */
    public final MutableLiveData<Boolean> syncStatusLiveData = new MutableLiveData<>(false);

    @Override
    public void onStatusChanged(ExtendedSyncStatus status) {
        // Tracker callback that takes the same path as the initial status read in
        // onCreatePreferences.
        updateSyncStatus(status);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be an AppCompatActivity, or this cast throws.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar supportActionBar = activity.getSupportActionBar();
        supportActionBar.setTitle(getString(R.string.tasksnotesui_sync_settings_title));
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        // Controllers
        syncTimeoutController = ServiceLocator.get(SyncJobScheduler.class);
        persistentSyncController = ServiceLocator.get(ForegroundSyncLauncher.class);
        syncStarter = ServiceLocator.get(FollowMeManager.class);
        syncStateStore = ServiceLocator.get(FlaggedSyncStateStore.class);
        syncStatusTracker = ServiceLocator.get(ExtendedSyncStatusTracker.class);
        // The helper is built on the application's secure context. It is only connected to this
        // fragment further down, when the type is not NOTES.
        networkCallbackHelper = new NetworkCallbackHelper(Application.secureContext);

        // Inflate XML resource
        addPreferencesFromResource(R.xml.sync_settings);

        // Set the preferences
        timeoutPreference = (ListPreference)findPreference("sync_settings_timeout");
        persistentSyncSwitch = (SwitchPreferenceCompat)findPreference("sync_settings_persistent_sync");
        moreSyncPreference = findPreference("sync_more");

        // Both listeners point here, so onPreferenceChange handles the switch and timeout changes.
        timeoutPreference.setOnPreferenceChangeListener(this);
        persistentSyncSwitch.setOnPreferenceChangeListener(this);

        // NOTES drops the more-sync entry entirely. Every other type wires the status, click and
        // network listeners; onDestroy removes them for the TASKS type.
        if (AppConstants.appType.equals(AppConstants.AppType.NOTES)) {
            getPreferenceScreen().removePreference(moreSyncPreference);
        } else {
            syncStatusLiveData.observe(this, new ToggleObserver(this));

            moreSyncPreference.setOnPreferenceClickListener(this);
            networkCallbackHelper.listener = this;
            // Registers for the default network. onDestroy unregisters this same callback object.
            networkCallbackHelper.connectivityManager.registerDefaultNetworkCallback(networkCallbackHelper.callback);

            syncStatusTracker.getListeners().add(this);
            // Applies the current status immediately, so the entry is correct before the first
            // tracker callback.
            updateSyncStatus(syncStatusTracker.getStatus());
        }
    }

    /**
     * When enabled is false, the entry also renders as disabled and stops accepting clicks.
     */
    public final void setMoreSyncEnabled(final boolean enabled) {
        moreSyncPreference.setShouldDisableView(!enabled);
        moreSyncPreference.setEnabled(enabled);
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object value) {
        // The switch value arrives as a Boolean; toggling starts or stops persistent sync
        // immediately, and a timeout change stores the value and reschedules the job.
        if (preference == persistentSyncSwitch) {
            // Unboxing cast. The start and stop calls both receive the host activity.
            boolean isEnabled = (boolean)value;

            if (isEnabled) {
                persistentSyncController.start(getActivity());
            } else {
                persistentSyncController.stop(getActivity());
            }
        } else if (preference == timeoutPreference) {
            // The list stores the value only after this returns; the job reads it now.
            timeoutPreference.setValue((String)value);
            syncTimeoutController.reschedule();
        }

        // Reached for both preferences. Returning true lets the preference keep its new value.
        settingsChanged = true;
        return true;
    }

    public final void updateSyncStatus(ExtendedSyncStatus syncStatus) {
        // Being offline takes priority over the status: the entry is disabled but still shows the
        // last sync date.
        if (!networkCallbackHelper.isConnected()) {
            setMoreSyncEnabled(false);
            showLastSyncDate();
            return;
        }

        // Only FINISHED and IN_PROGRESS change the entry; other statuses leave its enabled state
        // and summary as they were. For example, FINISHED while connected enables the entry and
        // shows the date.
        switch (syncStatus) {
            case FINISHED:
                setMoreSyncEnabled(true);
                showLastSyncDate();
                break;
            case IN_PROGRESS:
                setMoreSyncEnabled(false);
                moreSyncPreference.setSummary(getString(R.string.sync_more_in_progress));
                break;
            default:
                break;
        }
    }

    public final void showLastSyncDate() {
        // Reads the "tasks" entry. Without it there is no date to show, so the entry is disabled
        // and its summary is left unchanged.
        FlaggedSyncStateEntry entry = syncStateStore.get("tasks");
        if (entry != null) {
            // The old date is stored as epoch milliseconds in a string, and parseLong throws on
            // non-numeric text. For example, "86400000" prints as 02.01.1970 when the default zone
            // is UTC.
            Instant date = new Instant(Long.parseLong(entry.getOldDate()));
            String formattedDate = DateTimeFormat.forPattern("dd.MM.yyyy").print(date);
            moreSyncPreference.setSummary(String.format(getString(R.string.sync_more_finished), formattedDate));
        } else {
            setMoreSyncEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        // If any preference changed during this fragment's life, settings are pushed once when it
        // is destroyed.
        if (settingsChanged) {
            syncStarter.syncSettingsAsync(null);
        }

        // For the TASKS type, this undoes the tracker listener and network callback registered in
        // onCreatePreferences.
        if (AppConstants.appType.equals(AppConstants.AppType.TASKS)) {
            syncStatusTracker.getListeners().remove(this);

            networkCallbackHelper.listener = null;
            networkCallbackHelper.connectivityManager.unregisterNetworkCallback(networkCallbackHelper.callback);
        }
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        if (preference == moreSyncPreference) {
            // With no stored state there is no date to move back, so the click is ignored.
            final FlaggedSyncStateEntry entry = syncStateStore.get("tasks");
            if (entry == null) {
                return false;
            }

            long oldDate = Long.parseLong(entry.getOldDate());
            Instant date = new Instant(oldDate);
            // Moves the date back 14 days. For example, an old date of 1,209,600,000 ms gives a
            // new date of 0.
            Instant newDate = date.minus(Duration.standardDays(14L));
            entry.setNewDate(String.valueOf(newDate.getMillis()));

            // The sync starts and the UI switches to in-progress only if the store update
            // succeeds.
            final boolean status = syncStateStore.update("tasks", entry);

            if (status) {
                syncStatusTracker.setStatus(ExtendedSyncStatus.IN_PROGRESS);
                SyncUtilities.requestBackgroundSync(AccountManager.getAndroidAccount(), "com.garrobex.gd.task.provider");
                // Disables the entry locally so further clicks are not accepted while the sync
                // runs.
                setMoreSyncEnabled(false);
                moreSyncPreference.setSummary(getString(R.string.sync_more_in_progress));
            }
        }

        // Returns false on every path, including after starting a sync.
        return false;
    }
}
