/*
 * Replaces ListPreference's built-in dialog with its own AlertDialog of single-choice items, whose
 * item, cancel and OK actions go to listeners from app.sound. The open dialog is held in dialog.
 * onSaveInstanceState stores that dialog's state in a SavedState only while it is showing, and
 * onRestoreInstanceState reopens it from that state. The clickMeansOk attribute, read from XML,
 * removes the OK button. playPreview is an empty hook that subclasses override.
 */
package com.garrobex.notifications;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.sound.DismissClickListener;
import app.sound.ListPreferenceClickListener;
import app.sound.PreferenceSaveClickListener;

import com.solmetro.utils.R;

import androidx.appcompat.app.AlertDialog;

/**
 * List preference that picks its value from a single-choice dialog.
 */
public abstract class SoundSettingsListPreference extends ListPreference implements DialogInterface.OnDismissListener {
    /**
     * Non-null only from showDialog until the dialog is dismissed, and the save logic depends on
     * that.
     */
    public AlertDialog dialog;
    public Context context;
    /**
     * Carried across recreation in SavedState.clickedIndex, but only when a dialog was showing at
     * save time.
     */
    public int savedIndex;

    // boolean to decide if you click in a list item or an ok button...
    public boolean clickMeansOk;
    /**
     * Reset to false each time showDialog opens a dialog.
     */
    public boolean dialogDismissed;

    /**
     * Parcel layout is the parent state, then an int showing flag (1 or 0), then the dialog
     * Bundle, then the clicked index, and the reading constructor must keep this same order.
     */
    public static class SavedState extends Preference.BaseSavedState {
        public boolean dialogShowing;
        public Bundle dialogState;
        public int clickedIndex;

        public SavedState(Parcel source) {
            super(source);
            dialogShowing = source.readInt() == 1;
            // The Bundle is unmarshalled with this class's class loader.
            dialogState = source.readBundle(getClass().getClassLoader());
            clickedIndex = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(dialogShowing ? 1 : 0);
            dest.writeBundle(dialogState);
            dest.writeInt(clickedIndex);
        }

        /**
         * Used when saving, and the caller fills in the three fields afterwards.
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    public SoundSettingsListPreference(Context context) {
        this(context, null);
    }

    public SoundSettingsListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // With the one-argument constructor attrs is null, so the attribute is absent and
        // clickMeansOk takes the default false.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SoundSettingsListPreference);
        this.clickMeansOk = a.getBoolean(R.styleable.SoundSettingsListPreference_clickMeansOk, false);
        // The TypedArray must be recycled once the value has been read.
        a.recycle();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState goes further, and any other state, including the parent's own,
        // is restored by the parent unchanged.
        if (!state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        if (savedState.dialogShowing) {
            // The dialog is rebuilt and shown before savedIndex is assigned on the next line.
            showDialog(savedState.dialogState);
        }
        this.savedIndex = savedState.clickedIndex;
    }

    @Override protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A closed or absent dialog saves only the parent state, so a later restore takes the
        // early branch and opens no dialog.
        if (dialog == null || !dialog.isShowing()) {
            return superState;
        }

        SavedState savedState = new SavedState(superState);
        savedState.dialogShowing = true;
        savedState.dialogState = dialog.onSaveInstanceState();
        savedState.clickedIndex = this.savedIndex;
        return savedState;
    }

    public final void showDialog(Bundle state) {
        if (this.getEntries() == null || this.getEntryValues() == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }
        this.dialogDismissed = false;
        // findIndexOfValue gives -1 for a null or unknown value, and then no item starts checked.
        int which = findIndexOfValue(this.getValue());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(this.getTitle());
        builder.setSingleChoiceItems(this.getEntries(), which, new ListPreferenceClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, DismissClickListener.INSTANCE);
        // When clickMeansOk is true no OK button is added, and cancel is the only button.
        if(!clickMeansOk) {
            builder.setPositiveButton(android.R.string.ok, new PreferenceSaveClickListener(this));
        }
        this.dialog = builder.create();

        // This object is the dismiss listener. Subclasses that override onDismiss must also clear
        // dialog, as RingtonePreference does, or onSaveInstanceState keeps seeing a stale dialog.
        this.dialog.setOnDismissListener(this);
        // state is null for a fresh open from onClick() and non-null only when restoring through
        // onRestoreInstanceState.
        if (state != null) {
            this.dialog.onRestoreInstanceState(state);
        }
        this.dialog.show();
    }

    /**
     * Empty by default, and RingtonePreference overrides it to play the chosen sound.
     */
    public void playPreview(int which) {}

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the reference makes onSaveInstanceState skip saving dialog state after a dismissal.
        this.dialog = null;
    }

    @Override
    protected void onClick() {
        // A null state builds a fresh dialog rather than a restored one.
        this.showDialog(null);
    }

}
