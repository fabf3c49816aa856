/*
 * Opens the notes main screen. FLAG_ACTIVITY_CLEAR_TOP brings an existing instance in the task
 * forward and finishes the activities above it.
 */
package app.notes.main;

import android.content.Context;
import android.content.Intent;

import app.gcs2.AppLauncher;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

public class NotesLauncher implements AppLauncher {

    @Override
    public void launchNotes(Context context) {
        Intent demo = new Intent(context, NotesMainActivity.class);
        demo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(demo);
    }

}
