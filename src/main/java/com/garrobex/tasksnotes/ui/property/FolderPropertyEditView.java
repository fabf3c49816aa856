/*
 * Shows the display name of a chosen folder and opens a FolderPickerDialog when its text is
 * clicked. The selection is kept in folderEntry, and the picker reports back through
 * onFolderSelected, which resolves the id via FolderManager.INSTANCE.foldersById. restorePicker
 * reconnects the callback to a picker found under the "FOLDER_PICKER" tag, both at construction
 * and before each click. Saved state adds the folder's serverId to the Bundle built by the parent
 * view, and restoring resolves it again through FolderManager.getFolder.
 */
package com.garrobex.tasksnotes.ui.property;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.folder.select.FolderPickerDialog;
import app.folder.select.FolderSelectCallback;
import email.folders.Folder;
import email.folders.FolderManager;

import com.garrobex.tasksnotes.ui.R;

public final class FolderPropertyEditView extends PropertyEditView implements FolderSelectCallback {

    /**
     * Mode 0 is the value the parent maps to its view layout.
     */
    public static final int defaultMode = 0;

    // State
    public Folder folderEntry;
    public FolderPickerDialog folderPicker;

    // Some helper views
    public final FragmentManager fragmentManager;
    public final TextView defaultText;

    /**
     * Returns null when no folder is set, which leaves the label empty.
     */
    private String getFolderName() {
        Folder folder = folderEntry;
        return folder != null ? folder.displayName : null;
    }

    public FolderPropertyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an AppCompatActivity, and any other context fails this cast.
        FragmentManager supportFragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        fragmentManager = supportFragmentManager;

        // This is the same id the parent uses for mainTextView, so defaultText is that text view.
        View viewById = findViewById(R.id.property_edit_default_text);
        defaultText = (TextView) viewById;

        restorePicker();

        // Opens the folder picker unless one is already showing
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // folderPicker is reset from the fragment manager first. A picker still showing is
                // reused, and a dismissed one no longer blocks opening a new one.
                restorePicker();

                if (folderPicker == null) {
                    String folderId = getFolderId();
                    FolderPickerDialog picker = new FolderPickerDialog();
                    Bundle args = new Bundle();
                    // The current serverId is passed so the picker can mark it, and no key is
                    // added when nothing is selected.
                    if (folderId != null) {
                        args.putString("SELECTED_FOLDER_KEY", folderId);
                    }

                    picker.setArguments(args);

                    folderPicker = picker;
                    picker.folderSelectCallback = FolderPropertyEditView.this;
                    if (folderPicker != null) {
                        folderPicker.show(fragmentManager, "FOLDER_PICKER");
                    }
                }

            }
        });
    }

    @Override
    public void onFolderSelected(String folderId) {
        // Whatever the lookup yields replaces folderEntry. The setter already refreshes the label,
        // so updateFolderText runs a second time.
        setFolderEntry$libTasksNotesUi_release(FolderManager.INSTANCE.foldersById.get(folderId));
        updateFolderText();
    }

    public final Folder getFolderEntry$libTasksNotesUi_release() {
        return folderEntry;
    }

    /**
     * serverId is the value saved in state and passed to the picker, and it is null when no folder
     * is set.
     */
    public final String getFolderId() {
        Folder folder = folderEntry;
        return folder != null ? folder.serverId : null;
    }

    public final void updateFolderText() {
        this.defaultText.setText(this.getFolderName());
    }

    // Reattaches to a picker dialog that is still showing, e.g. after a configuration change
    public final void restorePicker() {
        Fragment fragmentById = this.fragmentManager.findFragmentByTag("FOLDER_PICKER");
        if (!(fragmentById instanceof FolderPickerDialog)) {
            fragmentById = null;
        }

        FolderPickerDialog picker = (FolderPickerDialog) fragmentById;
        folderPicker = picker;
        if (picker != null) {
            picker.folderSelectCallback = this;
        }

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The parent restores the mode and view state first, then the folder is resolved from its
        // saved id.
        super.onRestoreInstanceState(state);
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            String currentFolder = bundle.getString("CURRENT_FOLDER_ID_KEY");
            setFolderEntry$libTasksNotesUi_release(FolderManager.INSTANCE.getFolder(currentFolder));
            updateFolderText();
        }

    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        // The cast depends on PropertyEditView.onSaveInstanceState returning a Bundle, which it
        // does.
        Bundle bundle = (Bundle) state;
        bundle.putString("CURRENT_FOLDER_ID_KEY", this.getFolderId());
        return state;
    }

    /**
     * Setting the folder also refreshes the label, so callers need not call updateFolderText.
     */
    public final void setFolderEntry$libTasksNotesUi_release(Folder folderEntry) {
        this.folderEntry = folderEntry;
        this.updateFolderText();
    }

}
