package app.sound;

import android.content.DialogInterface;

import com.garrobex.notifications.SoundSettingsListPreference;

/**
 * Handles a tap on a row of the sound list dialog for the given preference.
 */
public final class ListPreferenceClickListener implements DialogInterface.OnClickListener
{
    public final SoundSettingsListPreference preference;

    public ListPreferenceClickListener(SoundSettingsListPreference preference)
    {
        this.preference = preference;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // Does nothing while getEntryValues() is null; which must be a valid index into it.
        if (preference.getEntryValues() != null)
        {
            //  tracking down the user indicated index of the iterator from Dialog Box
            preference.savedIndex = which;
            // The index and flag are saved first so PreferenceSaveClickListener can apply the same
            // row later.
            preference.dialogDismissed = true;
            if (preference.clickMeansOk)
            {
                final String rstr = preference.getEntryValues()[which].toString();
                if (preference.callChangeListener(rstr) && preference.isPersistent())
                    preference.setValue(rstr);
                dialog.dismiss();
            } else
            {
                // In preview mode the dialog stays open and only the sound plays.
                preference.playPreview(which);
            }
        }
    }
}
