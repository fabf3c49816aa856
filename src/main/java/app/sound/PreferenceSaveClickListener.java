package app.sound;

import android.content.DialogInterface;

import com.garrobex.notifications.SoundSettingsListPreference;

/**
 * Applies the last row chosen in the list dialog, not the button index passed as which.
 */
public final class PreferenceSaveClickListener implements DialogInterface.OnClickListener
{
    public final SoundSettingsListPreference preference;

    public PreferenceSaveClickListener(SoundSettingsListPreference preference)
    {
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // dialogDismissed is set only where the entry values were non-null, so they are read only after a
        // row was tapped.
        if (preference.dialogDismissed)
        {
            final String rstr = preference.getEntryValues()[preference.savedIndex].toString();
            if (preference.callChangeListener(rstr) && preference.isPersistent())
                preference.setValue(rstr);
        }
    }
}
