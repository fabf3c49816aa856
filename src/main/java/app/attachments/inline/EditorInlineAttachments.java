/*
 * Concrete inline-attachments presenter used by the editor. It only forwards its arguments to
 * InlineAttachmentsBase, swapping the progress view and touch callbacks into the order the base
 * constructor takes.
 */
package app.attachments.inline;

import app.attachments.subscription.AttachmentLoadUseCase;
import app.attachments.subscription.callbacks.ProgressView;
import app.attachment3.AttachmentDownloader;
import app.richtext.touch.TouchCallbacks;

public final class EditorInlineAttachments extends InlineAttachmentsBase
{

    public EditorInlineAttachments(AttachmentDownloader downloadManager, AttachmentLoadUseCase inlineViewObserver, ProgressView progressView, TouchCallbacks blockableEditor)
    {
        super(downloadManager, inlineViewObserver, blockableEditor, progressView);
    }
}
