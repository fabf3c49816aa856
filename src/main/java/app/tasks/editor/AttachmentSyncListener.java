/*
 * Receives attachment updates from the use case that RichTextBodyPresenter subscribes to, and
 * copies each update's download location onto the matching attachment the presenter already holds.
 * After a match it redraws the presenter's attachment list and asks the editor's JavaScript side
 * to refresh. Completion and errors are ignored.
 */
package app.tasks.editor;

import io.reactivex.observers.DisposableObserver;
import app.gcs2.AppLog;
import editor.richtext.RefreshAction;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.librichtexteditor.RichTextView;

public class AttachmentSyncListener extends DisposableObserver {
    public final RichTextBodyPresenter editor;

    public AttachmentSyncListener(RichTextBodyPresenter presenter) {
        editor = presenter;
    }

    @Override
    public void onNext(Object value) {
        // Every emitted item is cast to AttachmentEntity, so any other type throws
        // ClassCastException here.
        AttachmentEntity event = (AttachmentEntity)value;

        for(AttachmentEntity attachment : editor.attachments) {
            // Matching is by rowId, so if several held attachments share a rowId, each is updated
            // and the view is redrawn and refreshed once per match.
            if (attachment.rowId == event.rowId) {
                attachment.downloadLocation = event.downloadLocation;
                editor.showAttachments(editor.attachments);
                RichTextView view = editor.view;
                AppLog.e(view, "sync-attachments", "Reloading view content");
                view.javascriptExecutor.execute(RefreshAction.instance);
            }
        }

    }

    @Override
    public void onComplete() {}

    @Override
    public void onError(Throwable e) {}
}
