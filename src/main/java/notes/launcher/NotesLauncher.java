/*
 * Starts the notes screens through explicit intents. launchNotes opens the main list, and
 * createNote opens the details screen with an ACTION_INSERT intent whose optional ContentValues
 * extra pre-fills subject, body, body type and tags. newNote is createNote with everything except
 * the request ID left null, so no values extra is attached. In both launch paths, a non-empty ICC
 * request ID is copied into the INTENT_EXTRA_ICC_REQUEST_ID extra.
 */
package notes.launcher;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.analytics.AppUtils;
import b.a.notes.db.NotesContract;
import app.notes2.NoteService;

import com.garrobex.gd.notes.ui.details.NoteDetailsActivity;
import com.garrobex.gd.notes.ui.content.NotesMainActivity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of the {@link NoteService}
 */
public final class NotesLauncher implements NoteService {

    /**
     * Intent extra name used for ICC requests.
     */
    private static final String INTENT_EXTRA_ICC_REQUEST_ID = "com.garrobex.intent.constants.iccRequestId";

    @Override
    public void launchNotes(Context context, String iccRequestId) {

        Intent intent = new Intent(context, NotesMainActivity.class);
        // This flag is set unconditionally because context may not be an Activity, and Android
        // requires a new task when an activity is started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle noteBundle = null;
        // Null and empty IDs both add no extra.
        if (!StringUtils.isEmpty(iccRequestId)) {
            noteBundle = new Bundle();
            noteBundle.putString(INTENT_EXTRA_ICC_REQUEST_ID, iccRequestId);
        }
        if (noteBundle != null) {
            intent.putExtras(noteBundle);
        }
        context.startActivity(intent);
    }

    @Override
    public void newNote(Context context, String iccRequestId) {
        createNote(context, null, null, null, null, iccRequestId);
    }

    @Override
    public void createNote(Context context, String subject, String content, String contentType, List<String> strings,
                           String iccRequestId) {

        ContentValues content_values = new ContentValues();
        if (StringUtils.isNotEmpty(subject)) {
            content_values.put("subject", subject);
        }
        if (StringUtils.isNotEmpty(content)) {
            content_values.put("body", content);
            // bodyType is only written together with body. For example, "text/html" upper-cases to
            // TEXT/HTML and stores 2, while "Text/Markdown" stores 1.
            String contentTypeAsUpperCase = contentType.toUpperCase();
            // Anything other than HTML is stored as plain text (1); HTML is 2.
            boolean isPlainText = "TEXT/PLAIN".equals(contentTypeAsUpperCase)
                    || !"TEXT/HTML".equals(contentTypeAsUpperCase);
            content_values.put("bodyType", Integer.valueOf(isPlainText ? 1 : 2));
        }
        if (strings != null) {
            // A non-null list, even an empty one, writes a tags entry holding whatever
            // AppUtils.joinTabsOrNull returns.
            content_values.put("tags", AppUtils.joinTabsOrNull(strings));
        }

        Intent intent = new Intent(context, NoteDetailsActivity.class);
        intent.setAction(Intent.ACTION_INSERT);
        intent.setDataAndType(NotesContract.CONTENT_URI,
                "vnd.android.cursor.item/vnd.blackberry.gd.note");

        // The values extra is left out when nothing was set, as for newNote.
        if (content_values.size() > 0) {
            intent.putExtra("com.garrobex.note.extra.VALUES", content_values);
        }

        if (!(context instanceof Activity)) {
            // setFlags replaces all flags, so it must run before the addFlags call below, or that
            // flag would be lost. Activity contexts start the screen in their own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (!StringUtils.isEmpty(iccRequestId)) {
            intent.addFlags(0x800000);
        }

        Bundle noteBundle = null;
        if (!StringUtils.isEmpty(iccRequestId)) {
            noteBundle = new Bundle();
            noteBundle.putString(INTENT_EXTRA_ICC_REQUEST_ID, iccRequestId);
        }
        if (noteBundle != null) {
            intent.putExtras(noteBundle);
        }

        context.startActivity(intent);
    }

}
