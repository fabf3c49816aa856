/*
 * Pushes profile updates into the notes screen reached through the callback field: it sets the
 * user's label and avatar on the activity's sort holder, then refreshes its pull-sync handler.
 * Presence updates are ignored. A single shared instance lives in a nested holder class, which the
 * JVM initializes on first access.
 */
package launcher.notes;

import android.graphics.drawable.Drawable;

import app.launcher.AuthorizationManager;
import app.presence.PresenceInfo;
import app.presence.PresenceListener;
import app.profile.ImageHolder;
import app.profile.ProfileListener;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

public class NotesMainListener implements AuthorizationManager.Listener, PresenceListener, ProfileListener {

    public AuthorizationManager.Listener.Callback listener;

    public static final class InstanceHolder {
        public static final AuthorizationManager.Listener INSTANCE = new NotesMainListener();
    }

    @Override
    public void onPresenceUpdate(PresenceInfo presenceInfo) {
    }

    @Override
    public void onProfileUpdated(ImageHolder imageHolder) {
        // Updates that arrive before a callback is set are dropped, not queued. The callback must
        // be a NotesMainActivity.ListenerCallback, or the cast below throws ClassCastException.
        if (listener == null) {
            return;
        }
        if (imageHolder != null) {
            String name = imageHolder.label;
            Drawable avatar = imageHolder.drawable;
            NotesMainActivity notesActivity = ((NotesMainActivity.ListenerCallback) listener).notesActivity;
            notesActivity.sortHolder.userId = name;
            notesActivity.sortHolder.avatar = avatar;
            notesActivity.pullSyncHandler.refresh();
        } else {
            // A null holder resets the label to sortHolder.getUserId() and clears the avatar, so
            // the screen falls back to its own user id.
            NotesMainActivity notesActivity = ((NotesMainActivity.ListenerCallback) listener).notesActivity;
            notesActivity.sortHolder.userId = notesActivity.sortHolder.getUserId();
            notesActivity.sortHolder.avatar = null;
            notesActivity.pullSyncHandler.refresh();
        }

    }
}
