/*
 * Builds the settings screen from an XML preference resource, attaches this fragment as click
 * listener to individual keys, and collects SettingsItem handlers that add or remove their own
 * preference depending on isEnabled. Clicks from bound preferences and from the preference tree
 * both reach handlePreferenceKey, which matches the key against string resources and opens
 * dialogs, system screens, URLs or sub-fragments swapped into a container. The handler list is
 * applied by refreshPreferences only once a view exists, so its first real pass happens in
 * onResume. A receiver for GD config and policy broadcasts lives from onCreatePreferences to
 * onDestroy, and onResume restarts persistent sync when its notification is gone.
 */
package app.settings;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import app.artifex.AppSettings;
import app.settings.swipe.SwipeSettingsFragment;
import app.settings.about.prefs.ResetDataDialog;
import app.settings.about.prefs.NotificationSoundItem;
import app.settings.about.prefs.DiagnosticsItem;
import app.settings.about.prefs.FingerprintItem;
import app.settings.about.prefs.SettingsHost;
import app.settings.about.prefs.SettingsItem;
import app.settings.about.prefs.SwipeActionsItem;
import app.settings.about.prefs.ThemeItem;
import app.theme.picker.ThemeManager;
import app.theme.picker.ThemePickerDialog;
import app.followme.FollowMeManager;
import app.notes.list.AppHelpers;
import app.analytics.AppUtils;
import app.sync3.ForegroundSyncLauncher;
import app.sync3.SyncTimeoutSettings;
import app.gcs2.ServiceLocator;
import app.gcs.policy.PolicyManager;

import com.garrobex.ui.about.ViewEULAActivity;
import com.solmetro.diagnostics.StartDiagnosticsActivity;
import com.solmetro.gd.GDAndroid;
import com.solmetro.utils.Application;
import com.solmetro.utils.R;
import com.solmetro.utils.receivers.GDConfigUpdatedReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import app.ui.MenuHelper;
import android.net.Uri;
import app.gcs.transfer.UrlOpener;

/**
 * A fragment for the settings menu, the contents of which are mostly provided by the xml file.
 */
public class AboutPreferencesFragment extends PreferenceFragmentCompat implements
        SettingsHost {

    /**
     * Items that add or remove their preference depending on whether they are enabled.
     */
    public List<SettingsItem> prefHandlers = new ArrayList<>();

    /**
     * Receiver for GD config and policy update broadcasts.
     */
    public GDConfigUpdatedReceiver receiver;

    /**
     * Stores the manager for sync settings.
     */
    public SyncTimeoutSettings syncManager = ServiceLocator.get(SyncTimeoutSettings.class);

    /**
     * Starts persistent sync when its notification is missing.
     */
    public ForegroundSyncLauncher notificationHelper = ServiceLocator.get(ForegroundSyncLauncher.class);

    /**
     * Whether the preference items still need to be refreshed.
     */
    public boolean needsRefresh = true;

    /**
     * Request code for the app notification settings screen.
     */
    private static final int GCS_KEYVAULT_NOTIFY_REQUEST_CODE = 180;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires an AppCompatActivity host; the title is only set when that activity
        // actually has a support action bar.
        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.tasksnotesui_settings_title));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the notification settings request code is acted on, starting an asynchronous
        // settings sync with a null argument; any other request code is ignored.
        switch (requestCode) {
            case GCS_KEYVAULT_NOTIFY_REQUEST_CODE:
                ServiceLocator.get(FollowMeManager.class).syncSettingsAsync(null);
                break;
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences must be inflated first, because every findPreference and bind call below
        // looks keys up in this loaded tree; keys absent from the XML give null.
        int resId = R.xml.bb_about_preferences;
        addPreferencesFromResource(resId);
        // Category lookups can return null if the XML lacks the key; the handlers are still
        // created, and refreshPreferences skips any whose category is null.
        PreferenceCategory settingsCategory = (PreferenceCategory) findPreference(getString(R.string.tasksnotesui_settings_category_key));
        Y0Bind(getString(R.string.tasksnotesui_account_settings_key));
        Y0Bind(getString(R.string.tasksnotesui_sync_settings_key));
        // Handlers added to prefHandlers are not applied here; refreshPreferences later walks them
        // in the order they are added.
        prefHandlers.add(new SwipeActionsItem(this, settingsCategory));

        PreferenceCategory notificationsCategory = (PreferenceCategory) findPreference(getString(R.string.tasksnotesui_notifications_category_key));
        NotificationSoundItem soundNotificationPreference = new NotificationSoundItem(this, notificationsCategory);
        prefHandlers.add(soundNotificationPreference);

        Y0Bind(getString(R.string.tasksnotesui_change_unlock_password_key));
        PreferenceCategory passwordCategory = (PreferenceCategory) findPreference(getString(R.string.tasksnotesui_password_category_key));
        prefHandlers.add(new FingerprintItem(this, passwordCategory));
        // update support category
        PreferenceCategory supportCategory = (PreferenceCategory) findPreference(getString(R.string.tasksnotesui_support_key));
        prefHandlers.add(new DiagnosticsItem(this, supportCategory));
        Y0Bind(getString(R.string.tasksnotesui_version_info_key));
        Y0Bind(getString(R.string.tasksnotesui_faq_key));
        Y0Bind(getString(R.string.tasksnotesui_upload_logs_key));

        Y0Bind(getString(R.string.tasksnotesui_send_feedback_key));
        Y0Bind(getString(R.string.tasksnotesui_view_eula_key));
        Y0Bind(getString(R.string.tasksnotesui_reset_data_key));

        // ThemeItem is placed in the same support category as DiagnosticsItem.
        prefHandlers.add(new ThemeItem(this, supportCategory));

        // Guarded so a second call does not register the receiver twice; onDestroy clears the field, so
        // the receiver is registered again after that.
        if (receiver == null) {
            receiver = new GDConfigUpdatedReceiver();
            // The owner links incoming config and policy broadcasts back to this fragment through
            // ConfigUpdateListener.
            receiver.owner = new ConfigUpdateListener(this);

            Context context = requireActivity();
            IntentFilter filter = new IntentFilter("com.solmetro.gcs.intents.GD_CONFIG_UPDATED");
            filter.addAction("com.solmetro.gcs.intents.GD_POLICY_UPDATED");
            // Registered on the activity context, which onDestroy uses again to unregister it.
            context.registerReceiver(receiver, filter);
        }
        // onCreatePreferences runs before the fragment's view is created, so getView() is null
        // here and this call does nothing, leaving needsRefresh true for the pass in onResume.
        refreshPreferences();
    }

    /**
     * Forwards to bindPreference, so a key with no matching preference is skipped without error.
     */
    private void Y0Bind(String key) {
        bindPreference(key);
    }

    /**
     * Handles a click on the preference with the given key.
     *
     * @param key the preference key for the info item
     */
    public final void handlePreferenceKey(String key) {
        // Branches are tried in order and the first matching key wins; a key matching none does
        // nothing, and the key must be non-null because equals is called on it.
        if (key.equals(getString(R.string.tasksnotesui_upload_logs_key))) {
            AppHelpers.runOnMainHandler();
        } else if (key.equals(getString(R.string.tasksnotesui_send_feedback_key))) {
            FragmentManager fragmentManager = getParentFragmentManager();
            String tag = FeedbackDialogFragment.TAG;
            // Looking up the tag first keeps a second tap from adding another feedback dialog
            // while one is already attached.
            Fragment dialog = fragmentManager.findFragmentByTag(tag);
            if (dialog == null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(new FeedbackDialogFragment(), tag);
                transaction.commit();
            }
        } else if (key.equals(getString(R.string.tasksnotesui_view_eula_key))) {
            FragmentActivity activity = getActivity();
            Intent eulaIntent = new Intent(activity, ViewEULAActivity.class);
            // Started from the activity, so the result goes to the activity rather than this
            // fragment's onActivityResult.
            activity.startActivityForResult(eulaIntent, 444);
        } else if (key.equals(getString(R.string.tasksnotesui_change_unlock_password_key))) {
            // When the call returns false, a short warning toast is shown in place of the password
            // screen.
            if (!GDAndroid.getInstance().openChangePasswordUI())
                AppUtils.showToast(getActivity(), R.string.tasksnotesui_account_settings_change_unlock_password_warning, Toast.LENGTH_SHORT);
        } else if (key.equals(getString(R.string.tasksnotesui_fingerprint_settings_key))) {
            if (!GDAndroid.getInstance().openFingerprintSettingsUI()) {
                AppUtils.showToast(getActivity(), R.string.tasksnotesui_fingerprint_setup_warning, Toast.LENGTH_SHORT);
            }
        } else if (key.equals(getString(R.string.tasksnotesui_account_settings_key))) {
            MenuHelper.startSignIn(getActivity(), false);
        } else if (key.equals(getString(R.string.tasksnotesui_notification_sound_settings_key))) {
            // A missing policy value falls back to summary-only mode; the value must otherwise be
            // a String or the cast throws ClassCastException.
            Object persistedString = PolicyManager.getInstance().getPolicyValue("tasksNotificationPolicy");
            String currentNotificationMode = persistedString == null ? "tasksSummaryOnlyNotification" : (String) persistedString;
            // Only tasksNoNotification blocks the settings screen with a long toast; every other
            // mode, including unknown strings, opens it.
            if ("tasksNoNotification".equals(currentNotificationMode)) {
                AppUtils.showToast(getActivity(), R.string.tasksnotesui_notification_setup_warning, Toast.LENGTH_LONG);
            } else {
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // The package extra makes the system open this app's own notification page.
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
                // The result returns to onActivityResult with this request code, which triggers a settings sync.
                startActivityForResult(intent, GCS_KEYVAULT_NOTIFY_REQUEST_CODE);
            }
        } else if (key.equals(getString(R.string.tasksnotesui_swipe_key))) {
            Fragment newFragment = new SwipeSettingsFragment();
            String newTag = "swipe_settings_fragment_tag";
            showSubFragment(newFragment, newTag);
        } else if (key.equals(getString(R.string.tasksnotesui_faq_key))) {
            try {
                // If no app can handle the URL, the ActivityNotFoundException is turned into a
                // short toast instead of escaping the click handler.
                new UrlOpener().openUrl(Uri.parse(getString(R.string.tasksnotesui_faq_url)));
            } catch (ActivityNotFoundException e) {
                AppUtils.showToast(requireActivity(), R.string.common_faq_app_not_found, Toast.LENGTH_SHORT);
            }
        } else if (key.equals(getString(R.string.tasksnotesui_user_guide_key))) {
            try {
                new UrlOpener().openUrl(Uri.parse(getString(R.string.tasksnotesui_user_guide_url)));
            } catch (ActivityNotFoundException e) {
                AppUtils.showToast(requireActivity(), R.string.common_user_guide_app_not_found, Toast.LENGTH_SHORT);
            }
        } else if (key.equals(getString(R.string.run_diagnostics_key))) {
            Context context = requireActivity();
            Intent intent = new Intent(context, StartDiagnosticsActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the system place the diagnostics screen in its own task,
            // depending on that activity's affinity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (key.equals(getString(R.string.tasksnotesui_sync_settings_key))) {
            Fragment newFragment = new SyncSettingsFragment();
            String newTag = "sync_settings_fragment_tag";
            showSubFragment(newFragment, newTag);
        } else if (key.equals(getString(R.string.tasksnotesui_version_info_key))) {
            Fragment newFragment = new AboutFragment();
            String newTag = "version_fragment_tag";
            showSubFragment(newFragment, newTag);
        } else if (key.equals(getString(R.string.tasksnotesui_reset_data_key))) {
            DialogFragment dialogFragment = new ResetDataDialog();
            FragmentManager fragmentManager = getFragmentManager();
            // Uses the fragment's own manager and shows nothing when it is null, such as when the
            // fragment is not attached; the dialog is shown without a tag.
            if (fragmentManager != null)
                dialogFragment.show(fragmentManager, null);
        }else if (key.equals(getString(R.string.tasksnotesui_choose_style))) {
            FragmentActivity activity = requireActivity();
            ThemeManager themeManager = new ThemeManager();
            ThemeManager.ThemeMode currentTheme = themeManager.getTheme(activity);
            ThemePickerDialog themeDialog = new ThemePickerDialog();
            // The picker is seeded with the current theme and reports the choice back to the same
            // ThemeManager; it is shown on the activity's fragment manager rather than this
            // fragment's parent manager.
            themeDialog.selectedTheme = currentTheme;
            themeDialog.listener = themeManager;
            themeDialog.show(activity.getSupportFragmentManager(), ThemeManager.DIALOG_TAG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            Context context = requireActivity();
            // Unregisters from the same activity context used at registration; requireActivity
            // throws if the fragment has no activity by then.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Handles preference clicks and links them to different behaviors.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning true marks the click as handled, so AndroidX Preference does not also pass it
        // to onPreferenceTreeClick and handlePreferenceKey runs once per click.
        handlePreferenceKey(preference.getKey());
        noOp();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // Reached for preferences with no click listener of their own or whose listener returns
        // false; returning true also keeps the library from launching any intent set on the
        // preference.
        handlePreferenceKey(preference.getKey());
        noOp();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs before the sync check so handler preferences are applied on the first resume;
        // afterwards needsRefresh is false and the call is skipped until the flag is set true
        // again.
        refreshPreferences();

        // Throws NullPointerException if the ServiceLocator supplied no SyncTimeoutSettings.
        Objects.requireNonNull(syncManager);
        if (AppSettings.getBooleanSetting("sync_settings_persistent_sync")) {
            final int tasksPersistentSyncNotificationId = 12333;

            // Restart persistent sync if its foreground notification is no longer shown.
            NotificationManager notificationManager = (NotificationManager) requireContext().getSystemService(Context.NOTIFICATION_SERVICE);

            boolean tasksPersistentSyncNotificationExists = false;

            // Only this app's active notifications are returned; the loop stops at the first one
            // carrying the persistent sync ID.
            StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                if (notification.getId() == tasksPersistentSyncNotificationId) {
                    tasksPersistentSyncNotificationExists = true;
                    break;
                }
            }

            // The launcher is started with the application instance, not the activity, and only
            // when no active notification has that ID.
            if (!tasksPersistentSyncNotificationExists)
                notificationHelper.start(Application.instance);
        }
    }

    /**
     * Disables item animations and hides the list dividers.
     *
     * @param view  The view to be constructed
     * @param state The state bundle to take settings from if it has been recreated
     */
    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        // With no item animator, preferences added or removed by refreshPreferences appear without
        // animation; the transparent divider of height 0 removes visible dividers.
        getListView().setItemAnimator(null);
        setDivider(new ColorDrawable(0));
        setDividerHeight(0);
    }

    public final void showSubFragment(Fragment newFragment, String newTag) {
        // The four animations are enter, exit, pop-enter and pop-exit: opening slides in from the
        // right, and Back, which pops the back stack entry added below, slides the other way.
        FragmentManager mgr = getParentFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();
        transaction.setCustomAnimations(R.anim.utils_slide_in_from_right, R.anim.utils_slide_out_to_left,
                R.anim.utils_slide_in_from_left, R.anim.utils_slide_out_to_right);
        transaction.replace(R.id.about_preferences_container, newFragment, newTag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public final void noOp() {
    }

    /**
     * Looks up a {@link Preference} item by key and binds a listener to it.
     */
    public final void bindPreference(String key) {
        // Only a found preference gets this fragment as its click listener; unknown keys are
        // ignored.
        Preference pref = findPreference(key);
        if(pref != null) {
            pref.setOnPreferenceClickListener(this);
        }
    }

    public final void refreshPreferences() {
        // A one-shot pass: it runs only with a view and a set flag, then clears needsRefresh so
        // later resumes skip it.
        if (getView() != null && needsRefresh) {
            for (SettingsItem handler : prefHandlers) {
                if (handler.category != null) {
                    boolean shouldBeEnabled = handler.isEnabled();

                    // The handler's host must be a PreferenceFragmentCompat for this cast; the
                    // lookup can give null when the key is not in the tree, and that null is
                    // passed on as is.
                    Preference pref = ((PreferenceFragmentCompat)handler.host).findPreference(handler.key);

                    if (shouldBeEnabled)
                        handler.addPreference(pref);
                    else
                        handler.removePreference(pref);
                }
            }

            needsRefresh = false;
        }
    }

    /**
     * Asks whether to upload logs before sending feedback.
     */
    public static class FeedbackDialogFragment extends DialogFragment {
        /**
         * handlePreferenceKey uses this tag to find an already shown feedback dialog.
         */
        public static final String TAG = FeedbackDialogFragment.class.getSimpleName();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = requireActivity();
            AppUtils.hideKeyboard(activity);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.tasksnotesui_sending_feedback);
            dialogBuilder.setMessage(R.string.tasksnotesui_feedback_upload_logs);
            // Being cancelable, the dialog can be dismissed with Back without sending any email.
            dialogBuilder.setCancelable(true);
            // Yes and No both send the email and differ only in the upload_log flag passed to
            // sendFeedbackEmail.
            dialogBuilder.setPositiveButton(R.string.tasksnotesui_yes, new FeedbackYesClickListener(this));
            dialogBuilder.setNegativeButton(R.string.tasksnotesui_no, new FeedbackNoClickListener(this));
            return dialogBuilder.create();
        }

        /**
         * Send an email that is used for feedback for the application. Launches an email with the appropriate info to send to support.
         *
         * @param upload_log whether or not to automatically upload a support log with the email
         */
        public final void sendFeedbackEmail(boolean upload_log) {
            AppCompatActivity activity = (AppCompatActivity) requireActivity();
            Resources resources = activity.getResources();
            String emailAddress = resources.getString(R.string.tasksnotesui_feedback_email_external);

            if (upload_log) {
                AppHelpers.runOnMainHandler();
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The 14-digit UTC stamp loses its first three characters, leaving 11 digits: the last
            // digit of the year, then month, day, hour, minute and second.
            String currentDate = sdf.format(new Date()).substring(3);

            Resources resources1 = activity.getResources();
            // The subject resource is formatted with the app name and that 11-digit stamp.
            String subject = resources1.getString(R.string.tasksnotesui_feedback_subject, resources1.getString(R.string.app_name), currentDate);
            String appVersion = Application.getVersionName(activity);
            // The body opens with two empty lines above the debug block; each field ends in a
            // newline except the OS version, so the log-uploaded note gets its own newline only
            // when it is added.
            StringBuilder bodyBuilder = new StringBuilder("\n");
            bodyBuilder.append("\n").append(activity.getString(R.string.tasksnotesui_feedback_debug_info)).append("\n");
            bodyBuilder.append(activity.getString(R.string.tasksnotesui_feedback_app_name)).append(activity.getResources().getString(R.string.app_name)).append("\n");
            bodyBuilder.append(activity.getString(R.string.tasksnotesui_feedback_app_version)).append(appVersion).append("\n");
            bodyBuilder.append(activity.getString(R.string.tasksnotesui_feedback_app_id)).append(GDAndroid.getInstance().getApplicationId()).append("\n");
            bodyBuilder.append(activity.getString(R.string.tasksnotesui_feedback_bbd_version)).append("9.1.0.122_rel-91-fr").append("\n");
            bodyBuilder.append(activity.getString(R.string.tasksnotesui_feedback_device_model)).append(Build.MODEL).append("\n");
            bodyBuilder.append(activity.getString(R.string.tasksnotesui_feedback_device_manufacturer)).append(Build.MANUFACTURER).append("\n");
            bodyBuilder.append(activity.getString(R.string.tasksnotesui_feedback_os_version)).append(Build.VERSION.RELEASE);
            if (upload_log) {
                bodyBuilder.append("\n");
                bodyBuilder.append(activity.getString(R.string.tasksnotesui_feedback_log_uploaded));
            }
            final String body = bodyBuilder.toString();

            MenuHelper.sendEmail(activity, emailAddress, subject, body);
        }
    }
}
