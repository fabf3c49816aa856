package app.settings;

import com.solmetro.utils.receivers.GDConfigUpdatedReceiver;

/**
 * Links config and policy update broadcasts to the settings fragment.
 *
 */
public final class ConfigUpdateListener
        implements GDConfigUpdatedReceiver.ConfigUpdateListener
{
    /**
     * The fragment drops the receiver that holds this link when it unregisters in a0.
     */
    public final AboutPreferencesFragment fragment;

    public ConfigUpdateListener(AboutPreferencesFragment fragment) {
        this.fragment = fragment;
    }
}
