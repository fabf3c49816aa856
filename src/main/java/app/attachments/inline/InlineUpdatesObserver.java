/*
 * Listens for attachment updates from the load use case. When an entity now has a download
 * location, it removes every entry with that rowId from the presenter's attachment list, so the
 * list keeps only attachments still to download. Errors are only logged, and completion does
 * nothing.
 */
package app.attachments.inline;

import app.gcs2.AppLog;

import com.garrobex.attachment.AttachmentEntity;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class InlineUpdatesObserver extends io.reactivex.observers.DisposableObserver<AttachmentEntity>
{
    public final AttachmentDownloadPresenter presenter;

    public InlineUpdatesObserver(AttachmentDownloadPresenter presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public void onNext(AttachmentEntity updatedEntity) {
        // Updates without a download location leave the list untouched.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(updatedEntity.downloadLocation)) {
            List<AttachmentEntity> attachments = this.presenter.attachments;
            // Drop every pending attachment with the updated entity's id, compacting the list in place
            int lastIndex = CollectionsKt.getLastIndex(attachments);
            int writeIndex = 0;
            if (lastIndex >= 0) {
                int readIndex = 0;
                while (true) {
                    AttachmentEntity attachment = attachments.get(readIndex);
                    if (attachment.rowId != updatedEntity.rowId) {
                        if (writeIndex != readIndex) {
                            attachments.set(writeIndex, attachment);
                        }
                        writeIndex++;
                    }
                    if (readIndex == lastIndex) {
                        break;
                    }
                    readIndex++;
                }
            }
            // Removing from the last index down to writeIndex trims the stale tail without
            // shifting elements. In the example, indices 3 and then 2 go, leaving [7, 9].
            if (writeIndex < attachments.size()) {
                int index = CollectionsKt.getLastIndex(attachments);
                if (index >= writeIndex) {
                    while (true) {
                        attachments.remove(index);
                        if (index == writeIndex) {
                            return;
                        }
                        index--;
                    }
                }
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        AppLog.logInfoWithThrowable(this.presenter, "attachments", "Error while observing inlines updates", error);
    }

    @Override
    public void onComplete() {
    }
}
