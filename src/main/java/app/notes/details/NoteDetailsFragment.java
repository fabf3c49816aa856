/*
 * Details screen for a note, built on the shared editor base. It supplies the layout, the
 * not-found message, the body attachment holder and the rich text, toolbar and title views, and
 * creates a NoteDetailsController as its content editor. It can also send the note as an email.
 */
package app.notes.details;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import app.artifex.AnalyticsTracker;
import app.attachment.details.NoteEditorBase;
import app.editor.fields.ContentEditor;
import app.message.body.BodyAttachmentHolder;
import app.message.body.BodyStorageHolder;
import app.ui.MenuHelper;

import com.garrobex.gd.notes.R;
import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.RichToolbar;

/**
 * Details view for a note.
 */
public class NoteDetailsFragment extends NoteEditorBase {

    public NoteDetailsController contentEditor;

    public NoteDetailsFragment(Context context) {
        super(context);

    }

    @Override
    public ContentEditor createEditor(AppCompatActivity activity, LoaderManager loaderManager, Long id, View v) {
        // The controller is kept so getContentEditor can return it; before this call that getter
        // returns null.
        contentEditor = new NoteDetailsController(activity, loaderManager, id, v);
        return contentEditor;
    }

    public ContentEditor getContentEditor() {
        return contentEditor;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_note_details;
    }

    @Override
    public int getNoContentId() {
        return R.string.note_detail_note_not_found;
    }

    @Override
    public BodyAttachmentHolder createCidLoader() {
        return new BodyStorageHolder();
    }

    @Override
    public RichTextView createRichTextView() {
        // Same rich text view id that the controller binds the note body to.
        return (RichTextView) findViewById(R.id.rteditor);
    }

    @Override
    public RichToolbar createRichToolbar() {
        return (RichToolbar) findViewById(R.id.rt_toolbar);
    }

    @Override
    public EditText createTitleEditText() {
        return (EditText) findViewById(R.id.note_detail_subject);
    }

    /**
     * Send the contents of the note as an email.
     */
    public void sendAsEmail() {
        // The note email has no recipient.
        final String to = "";
        // The subject is the current title text, and the body is sent as the view's plain text
        // rather than its HTML.
        MenuHelper.sendEmail(getActivity(), to, editTextTitle.getText().toString(), richTextView.getPlainText());
        AnalyticsTracker.recordAdoption("Send as email (in Edit View)");
    }

}
