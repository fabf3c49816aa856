package app.attachment3;

import app.attachment.db.AttachmentTable;
import app.attachment.progress.DownloadProgress;

import com.garrobex.attachment.AttachmentEntity;

/**
 * Something that's responsible for downloading attachments.
 * Also takes care of updating the attachment progress.
 */
public interface AttachmentDownloader {

  /**
   * Enqueues the given attachment for download.
   */
  void enqueueDownload(AttachmentInfo attachmentInfo);

  /**
   * Updates the attachment entity progress.
   */
  void updateProgress(AttachmentEntity attachmentEntity, long progressInPercent);

  /**
   * A composite downloader forwards the table to every delegate it holds.
   */
  void setRepository(AttachmentTable attachmentEntityRepository);

  /**
   * Returns an observable that can be used to track the progress of the download.
   */
  io.reactivex.subjects.BehaviorSubject<DownloadProgress> downloadObservable(AttachmentInfo attachmentInfo);

  boolean isDownloading(AttachmentInfo attachmentInfo);

  void cancelDownload(AttachmentInfo attachmentInfo);

  void removeAttachment(AttachmentEntity attachmentEntity);

  /**
   * Takes an AttachmentInfo snapshot, so it routes by the inline flag captured when that info was
   * built.
   */
  io.reactivex.subjects.BehaviorSubject<DownloadProgress> retryDownload(AttachmentInfo toBeDownloaded);

  void saveAttachment(AttachmentEntity attachmentEntity);

  void deleteAttachment(AttachmentEntity entity);

}
