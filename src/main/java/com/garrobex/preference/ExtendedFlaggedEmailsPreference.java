/*
 * Resets the title color of a plain Preference on every bind. Enabled titles get the platform's
 * primary text color for light or dark mode, chosen from the current night-mode setting, and
 * disabled titles are drawn in gray. The constructors only forward to Preference.
 */
package com.garrobex.preference;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

public class ExtendedFlaggedEmailsPreference extends Preference {

    public ExtendedFlaggedEmailsPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ExtendedFlaggedEmailsPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExtendedFlaggedEmailsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedFlaggedEmailsPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The bound layout must contain a TextView with the id android.R.id.title, or findViewById
        // returns null and the next line throws.
        TextView titleTextView = (TextView) holder.itemView.findViewById(android.R.id.title);

        if (titleTextView.isEnabled()) {

            // The mask keeps only the night bits of uiMode, so the UI mode type bits cannot affect
            // the switch.
            int nightMode = getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Any other value leaves whatever color super.onBindViewHolder applied.
            switch (nightMode) {
                case Configuration.UI_MODE_NIGHT_NO:
                // An undefined night mode falls through to the light color, the same as night mode
                // off.
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    // The two-argument getColorStateList with a Theme requires API level 23 or
                    // higher.
                    titleTextView.setTextColor(getContext().getResources().getColorStateList(android.R.color.primary_text_light, getContext().getTheme()));
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    titleTextView.setTextColor(getContext().getResources().getColorStateList(android.R.color.primary_text_dark, getContext().getTheme()));
                    break;
            }
        } else {
            // Disabled titles are shown in gray
            titleTextView.setTextColor(Color.GRAY);
        }
    }
}
