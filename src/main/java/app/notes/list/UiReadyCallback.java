/*
 * On each folder-change notification, posts a FolderIdRestorer for the activity to the main
 * looper. It therefore runs on the UI thread whichever thread reports the change.
 */
package app.notes.list;

import android.os.Handler;
import android.os.Looper;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

import email.folders.FolderManager;

import java.util.Objects;

public final class UiReadyCallback implements FolderManager.FolderListener {

    public final NotesMainActivity activity;

    public UiReadyCallback(NotesMainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onFoldersChanged() {
        NotesMainActivity activity = this.activity;

        Objects.requireNonNull(activity);
        new Handler(Looper.getMainLooper()).post(new FolderIdRestorer(activity));
    }

}
