/*
 * Builds the ringtone choices as two parallel arrays: a silent entry with an empty value first,
 * then the subclass's default ringtone, then each catalog ringtone title with its URI. Position i
 * in the entries and position i in the values describe the same choice, and the code pairs the
 * catalog lists by position.
 */
package com.garrobex.notifications;

import android.content.Context;
import android.util.AttributeSet;

import app.sound.RingtoneCatalog;

import com.solmetro.utils.R;

import java.util.ArrayList;
import java.util.List;

public abstract class DefaultRingtonePreference extends RingtonePreference {
    public abstract String getDefaultTitle();
    public abstract String getDefaultValue();

    public DefaultRingtonePreference(Context context) {
        super(context);
    }

    public DefaultRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from the RingtonePreference constructor, so getDefaultTitle and getDefaultValue are
     * called before any subclass field initializers have run.
     */
    @Override
    public void buildEntries() {
        List<CharSequence> entryList = new ArrayList<CharSequence>();
        List<CharSequence> entryValueList = new ArrayList<CharSequence>();

        // First add silent ringtone option....
        entryList.add(context.getString(R.string.tasksnotesui_setting_sound_silent_ringtone_title));
        // An empty value stands for silence, and RingtonePreference.playPreview plays nothing for
        // it.
        entryValueList.add("");

        // Next add the default ringtone
        entryList.add(getDefaultTitle());
        entryValueList.add(getDefaultValue());

        List<Integer> resourceIds = RingtoneCatalog.RESOURCE_IDS;
        List<CharSequence> ringToneEntries = new ArrayList<CharSequence>(resourceIds.size());
        for (int resourceId : resourceIds) {
            ringToneEntries.add(context.getString(resourceId));
        }
        entryList.addAll(ringToneEntries);
        // The URIs are appended in catalog order, so the two catalog lists need the same length
        // and order to keep titles and values aligned.
        entryValueList.addAll(RingtoneCatalog.RINGTONE_URIS);
        this.setEntryValues(entryValueList.toArray(new CharSequence[entryValueList.size()]));
        this.setEntries(entryList.toArray(new CharSequence[entryList.size()]));
    }
}
