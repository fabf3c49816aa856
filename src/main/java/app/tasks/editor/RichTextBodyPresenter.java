/*
 * Binds a body column to a RichTextView. readFrom takes the row id, body text and body type from a
 * cursor, starts loader 3333 whose result fills savedBody and attachments and is passed to the
 * subclass's applyBody, and subscribes an AttachmentSyncListener to attachment updates. bodyLoaded
 * serves as the changed flag: it is set when the editor reports text or loadFrom puts a non-empty
 * body into the view, and cleared by reset and saveTo. writeTo chooses between the editor's HTML,
 * savedBody and an empty string. saveState and restoreState keep the flag, type and attachments in
 * the Bundle and the body text in draftStorage.
 */
package app.tasks.editor;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.attachment.details.KeyValueStore;
import app.attachments.subscription.AttachmentLoadUseCase;
import app.database2.FileBackedEntity;
import app.editor.fields.ViewField;
import app.gcs2.HtmlSanitizer;
import app.gcs2.ServiceLocator;
import app.html.spans.EmailLinkifier;
import app.html.spans.UrlLinker;
import app.html.spans.UrlUtils;
import app.io.FileStorage;
import app.message.body.BodyLoader;
import b.a.notes.db.NoteFileStore;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.common.ui.content.BodyAttachment;
import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.State;
import com.garrobex.tasksnotes.ui.R;
import com.solmetro.utils.Application;

import editor.richtext.EditorListener;
import editor.richtext.FetchHtmlAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class RichTextBodyPresenter extends ViewField<RichTextView>
        implements EditorListener
{
    /**
     * True once the editor holds content that should be written back; isChanged returns it
     * directly.
     */
    public boolean bodyLoaded;
    public List<AttachmentEntity> attachments = new ArrayList<>(0);
    public final AttachmentLoadUseCase attachmentEvents;
    public final LoaderManager loaders;
    public final KeyValueStore draftStorage;
    /**
     * Raw body from the cursor, handed to the loader as input.
     */
    public String bodyText = "";
    /**
     * Type 1 is shown with setPlainText; 2 is the default and is set whenever the editor's HTML is
     * taken in writeTo.
     */
    public int bodyType = 2;
    /**
     * Body delivered by the loader or draft store, written back by writeTo when the editor has not
     * reported any text.
     */
    public String savedBody = "";
    public long rowId;
    public LoaderManager.LoaderCallbacks<BodyLoader.BodyLoaderResult> loaderCallbacks = new LoaderManager.LoaderCallbacks<BodyLoader.BodyLoaderResult>() {
        @Override
        public Loader<BodyLoader.BodyLoaderResult> onCreateLoader(int loaderId, Bundle args) {
            // Uses rowId, bodyType and bodyText as readFrom set them just before initLoader, so
            // those fields must be assigned before the loader is created.
            return new BodyLoader(view.getContext(), new BodyLoader.BodyLoaderParams(rowId, bodyType, bodyText));
        }

        @Override
        public void onLoadFinished(Loader<BodyLoader.BodyLoaderResult> loader, BodyLoader.BodyLoaderResult result) {
            savedBody = result.body;
            attachments = result.attachments;
            applyBody(savedBody, result.attachments);
            // Destroying loader 3333 after its result means a later initLoader with the same id
            // starts a fresh load instead of redelivering this cached result.
            loaders.destroyLoader(3333);
        }

        @Override
        public void onLoaderReset(Loader<BodyLoader.BodyLoaderResult> loader) {}
    };

    public RichTextBodyPresenter(String column, RichTextView richTextView, AttachmentLoadUseCase useCase, LoaderManager loaderManager, KeyValueStore store) {
        super(column, richTextView);
        attachmentEvents = useCase;
        loaders = loaderManager;
        draftStorage = store;
        // Registers for editor callbacks, so onText and onBlur below reach this presenter.
        richTextView.addObserver(this);
    }

    @Override
    public void onText(String html) {
        // Any text callback from the editor marks the body as changed, regardless of its content.
        bodyLoaded = true;
    }

    @Override
    public void onFocus(boolean focus) {}

    @Override
    public void onBlur(boolean blur) {
        // Only losing focus notifies the field listeners, each receiving this field; gaining focus
        // does nothing.
        if (blur) {
            Iterator<ViewField.ViewFieldListener> bodyListeners = listeners.iterator();
            while (bodyListeners.hasNext()) {
                ViewField.ViewFieldListener listener = bodyListeners.next();
                listener.onFieldChanged(this);
            }
        }
    }

    @Override
    public void onSelectionChanged() {}

    @Override
    public void onStateChanged(State newState) {}

    @Override
    public void writeTo(ContentValues values) {
        String bodyHtml;
        // Example: with bodyLoaded false and bodyType 1, savedBody is written; with bodyType 0, an
        // empty string is written.
        if (bodyLoaded) {
            bodyHtml = view.getHtml();
            if (bodyHtml != null) {
                // A null result from getHtml skips sanitizing and is stored as null.
                bodyHtml = HtmlSanitizer.sanitize(bodyHtml);
            }
            // Taking the editor's content forces the type to 2, even if the body was plain text
            // before.
            bodyType = 2;
        } else if (bodyType == 2 || bodyType == 1) {
            bodyHtml = savedBody;
        } else {
            bodyHtml = "";
        }
        values.put("bodyType", bodyType);
        values.put(columnName, bodyHtml);
    }

    @Override
    public void reset() {
        bodyLoaded = false;
    }

    @Override
    public boolean isChanged() {
        return bodyLoaded;
    }

    @Override
    public void loadFrom(ContentValues values) {
        FileStorage storage = ServiceLocator.get(FileStorage.class);
        FileBackedEntity file = new NoteFileStore(storage, values);
        String body;
        // The body comes from the file store when a body file exists, otherwise from the "body"
        // column of the values.
        if (file.bodyFileExists()) {
            body = file.readBody();
        } else {
            body = values.getAsString("body");
        }
        if (body != null) {
            // Checks the presenter's current bodyType field, not the values' bodyType; only then
            // is the body sanitized, linkified for URLs and email addresses, and written back into
            // values.
            if (bodyType == 2) {
                body = UrlUtils.linkify(HtmlSanitizer.sanitize(body), java.util.Arrays.asList(new UrlLinker(), new EmailLinkifier()));
                values.put(columnName, body);
            }
            // An empty body leaves both the view and bodyLoaded untouched.
            if (!body.isEmpty()) {
                Integer type = values.getAsInteger("bodyType");
                bodyLoaded = true;
                if (type != null && type == 1) {
                    view.setPlainText(body);
                } else {
                    view.setHtml(body);
                }
            }
        }
    }

    @Override
    public void readFrom(Cursor cursor) {
        // getColumnIndex returns -1 when the column is absent, and then the size check is skipped.
        int dirtyColumn = cursor.getColumnIndex("dirty");
        // Body too large to edit: show a read-only notice instead
        if (dirtyColumn != -1 && (cursor.getInt(dirtyColumn) & 4) != 0) {
            String message = Application.instance.getResources().getString(R.string.tasksnotesui_text_is_too_large);
            bodyType = 1;
            view.setPlainText(message);
            view.setContentEditable(false);
            // Returning here skips the loader and the attachment subscription, so rowId, bodyText
            // and savedBody keep their earlier values.
            return;
        }
        rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        bodyText = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        bodyType = cursor.getInt(cursor.getColumnIndex("bodyType"));
        // The result arrives in loaderCallbacks.onLoadFinished.
        loaders.initLoader(3333, Bundle.EMPTY, loaderCallbacks);
        // Each call subscribes a new listener bound to this presenter.
        attachmentEvents.execute(new AttachmentSyncListener(this), null);
    }

    @Override
    public void saveTo(ContentValues values) {
        writeTo(values);
        // Clearing the flag after writing makes isChanged false until the editor reports text
        // again.
        bodyLoaded = false;
    }

    @Override
    public void saveState(Bundle outState) {
        // The flag is stored under the column name itself as the key.
        outState.putBoolean(columnName, bodyLoaded);
        ContentValues values = new ContentValues();
        // The body is computed through writeTo, which may also set bodyType to 2, and is stored in
        // draftStorage under the column name; restoreState reads it back from the same key.
        writeTo(values);
        String html = (String)values.get(columnName);
        draftStorage.putValue(columnName, html);
        outState.putInt("BODY_TYPE", bodyType);
        outState.putParcelableArrayList("BODY_ATTACHMENTS", (ArrayList) attachments);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // If the key is missing, the current flag is kept.
        if (savedInstanceState.containsKey(columnName)) {
            bodyLoaded = savedInstanceState.getBoolean(columnName);
        }
        // A missing type becomes 0, in which case savedBody is not updated below and writeTo would
        // write an empty string while bodyLoaded is false.
        bodyType = savedInstanceState.getInt("BODY_TYPE", 0);
        attachments = savedInstanceState.getParcelableArrayList("BODY_ATTACHMENTS");
        String text = (String)draftStorage.getValue(columnName);
        if (bodyType == 1 || bodyType == 2) {
            savedBody = text;
        }
        // The draft text is applied whatever the type, together with the restored attachments.
        applyBody(text, attachments);
        attachmentEvents.execute(new AttachmentSyncListener(this), null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Cancels attachment updates whatever value is passed in.
        attachmentEvents.cancel();
    }

    @Override
    public void refresh() {
        // Runs FetchHtmlAction in the editor's JavaScript; nothing is reread from the database.
        view.javascriptExecutor.execute(FetchHtmlAction.instance);
    }

    /**
     * Subclasses render the body and attachments; called when the loader finishes and from
     * restoreState.
     */
    public abstract void applyBody(String html, List<AttachmentEntity> attachments);

    public final void showAttachments(List<AttachmentEntity> attachments) {
        // Copies each AttachmentEntity field by field into a BodyAttachment, keeping the list
        // order.
        ArrayList<BodyAttachment> list = new ArrayList<>(attachments.size());

        for(AttachmentEntity attachment : attachments) {
            list.add(new BodyAttachment(attachment.rowId, attachment.parentLocalId, attachment.serverId,
                    attachment.parentServerId, attachment.name, attachment.contentId, attachment.contentType,
                    attachment.downloadLocation, attachment.size, attachment.inline));
        }

        view.setBodyAttachments((List)list);
    }
}
