package app.notes2;

import android.content.Context;

import java.util.List;

public interface NoteService {
    /**
     * Handles the launcher's "LaunchNotes" request.
     *
     * @param context The context to launch from.
     */
    void launchNotes(Context context, String requestId);

    /**
     * Handles the launcher's "NewNote" request.
     *
     * @param context The context to launch from.
     */
    void newNote(Context context, String requestId);

    /**
     * categories may be null: NoteRequestHandler passes null when the request has none or when
     * they fail to copy.
     */
    void createNote(Context context, String title, String description, String descriptionContentType, List<String> categories, String requestId);
}
