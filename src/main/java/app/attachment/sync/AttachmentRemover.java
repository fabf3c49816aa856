/*
 * Clears the local traces of one stored attachment. If the attachment has a downloaded file, that
 * file is deleted from file storage, and the attachment's info is then passed to the downloader's
 * isDownloading. The table, DAO and cursor mapper are kept as public fields for callers, and
 * UpdateHandler reaches all of them through one instance.
 */
package app.attachment.sync;

import android.net.Uri;

import app.attachment3.AttachmentDownloader;
import app.attachment3.AttachmentInfo;
import app.attachment.db.AttachmentTable;
import app.dao.BaseDao;
import app.io.FileStorage;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.repository.ExchangeEntity;

public class AttachmentRemover<EE extends ExchangeEntity> {
    public final AttachmentTable database;
    public final BaseDao<EE> store;
    public final FileStorage fileStore;
    public final AttachmentDownloader notifier;
    public final AttachmentEntity.IdOnlyCursorMapper entityBuilder;

    public AttachmentRemover(AttachmentTable database, BaseDao<EE> store, FileStorage fileStore, AttachmentDownloader notifier) {
        this.database = database;
        this.store = store;
        this.fileStore = fileStore;
        this.notifier = notifier;
        entityBuilder = new AttachmentEntity.IdOnlyCursorMapper();
    }

    public final void removeAttachment(AttachmentEntity entity) {
        // A null downloadLocation means there is no file to delete, but the notifier is still
        // called.
        if (entity.downloadLocation != null) {
            fileStore.delete(Uri.parse(entity.downloadLocation));
        }
        notifier.isDownloading(new AttachmentInfo(entity));
    }
}
