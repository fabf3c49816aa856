/*
 * Loads one note row from the notes URI and wires each column to an editor for the details screen.
 * initViews fills fieldEditors with bindings for dirty, body, subject, folder, tags and creation
 * date, plus the inline image presenter, and sets up the attachment bar. The body handler shares
 * the inline presenter, so body updates drive image downloads. It is also linked both ways with
 * the load queue.
 */
package app.notes.details;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Scheduler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import app.attachment.db.AttachmentTable;
import app.attachment.details.KeyValueStore;
import app.attachment3.AttachmentDownloader;
import com.garrobex.tasksnotes.ui.attachments.inline.InlineImagesDownloadingView;
import app.attachments.inline.EditorInlineAttachments;
import app.attachments.inline.FolderPropertyEditor;
import app.attachments.subscription.AttachmentLoadUseCase;
import app.attachments.subscription.view.AttachmentBarController;
import app.attachments.ui.DirtyColumnsLoader;
import app.editor.fields.FieldBinding;
import app.editor.fields.LoadQueue;
import app.editor.fields.ViewField;
import b.a.notes.db.NotesContract;
import app.gcs2.ServiceLocator;
import app.tasks.editor.TagsEditorPresenter;

import com.garrobex.gd.notes.R;
import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.tasksnotes.ui.attachments.view.BaseAttachmentsView;
import com.garrobex.tasksnotes.ui.property.TagsPropertyEditView;

/**
 * Note editor for use in a Fragment.
 */
public class NoteDetailsController extends DirtyColumnsLoader {

    /**
     * Columns read for the note; every column name passed to a field binding in initViews is among
     * them.
     */
    public static final String[] noteProjection = {
            "_id",
            "syncServerId",
            "mailboxKey",
            "subject",
            "body",
            "bodyType",
            "creationDate",
            "tags",
            "folderId",
            "dirty"
    };

    public NoteDetailsController(AppCompatActivity activity, LoaderManager loaderManager, Long id, View contentView) {
        // The notes URI is passed for both URI parameters of the loader base.
        super(activity, loaderManager, NotesContract.NOTES_URI, NotesContract.NOTES_URI, noteProjection, id, contentView);
    }

    @Override
    public void initViews(View v) {
        // Tracks the dirty column of the note.
        dirtyFilter = new FieldBinding.ValueFieldBinding("dirty");
        // dirtyFilter is kept in its own field as well as in fieldEditors, while the attachment
        // bar below is kept only in its field and never added.
        fieldEditors.add(dirtyFilter);

        // Groups the two attachment status views.
        attachmentBar = new AttachmentBarController(v.findViewById(R.id.attachment_group_header),
                (BaseAttachmentsView) v.findViewById(R.id.attachments_expanded_view));

        final AttachmentDownloader attachmentDownloader = ServiceLocator.get(AttachmentDownloader.class);

        // The attachment table backs both load use cases created below.
        final AttachmentTable attachmentTable = ServiceLocator.get(AttachmentTable.class);

        final RichTextView richTextView = (RichTextView) v.findViewById(R.id.rteditor);
        // Attachment loads run on the computation scheduler and deliver on the main thread; each
        // presenter gets its own use case instance.
        final Scheduler scheduler = Schedulers.computation();
        // Handles the inline images of the body.
        final EditorInlineAttachments inlineAttachments = new EditorInlineAttachments(
                attachmentDownloader,
                new AttachmentLoadUseCase(attachmentTable, scheduler, AndroidSchedulers.mainThread()),
                (InlineImagesDownloadingView) v.findViewById(R.id.download_inline_images_container),
                richTextView);
        // The same presenter is handed to the body handler next, which sets its counts and pending
        // list; that call also casts the activity to KeyValueStore, so the activity must implement
        // it or construction throws.
        fieldEditors.add(inlineAttachments);

        // Binds the note body.
        final ViewField bodyHandler = new InlineAttachmentBodyHandler(
                richTextView,
                new AttachmentLoadUseCase(attachmentTable, scheduler, AndroidSchedulers.mainThread()),
                this.loaderManager,
                (KeyValueStore) this.activity,
                inlineAttachments);

        fieldEditors.add(bodyHandler);
        // Link the body field and the load queue to each other.
        final LoadQueue loadQueue = this.loadQueue;
        loadQueue.loaded.add(bodyHandler);
        bodyHandler.listeners.add(loadQueue);

        // Binds the same title view id that the fragment returns from createTitleEditText.
        fieldEditors.add(new FieldBinding.TextFieldBinding("subject",
                (TextView) v.findViewById(R.id.note_detail_subject)));

        final ViewGroup group = (ViewGroup) v.findViewById(R.id.folder_group);
        // The folder and tags editors each take their column name and the container view they
        // fill.
        fieldEditors.add(new FolderPropertyEditor("folderId", group));
        fieldEditors.add(new TagsEditorPresenter("tags",
                (TagsPropertyEditView) v.findViewById(R.id.notes_detail_tags)));

        // Creation date field.
        fieldEditors.add(new FieldBinding.ValueFieldBinding("creationDate", false));
    }
}
