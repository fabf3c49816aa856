/*
 * Routes every downloader call to one of two delegates by the attachment's inline flag, reading
 * isInline on AttachmentInfo arguments and inline on AttachmentEntity arguments. Because
 * AttachmentInfo copies isInline from the entity's inline field, an info and the entity it was
 * built from always reach the same delegate. setRepository is the only call that reaches both
 * delegates. Each method checks its argument for null before delegating and throws if it is null.
 */
package app.attachment3;

import app.attachment.db.AttachmentTable;
import app.attachment.progress.DownloadProgress;

import com.garrobex.attachment.AttachmentEntity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards to the appropriate downloader: the attachments downloader for regular attachments,
 * and the inlines downloader for inline ones.
 */
public final class CompositeAttachmentDownloader implements AttachmentDownloader {

  /**
   * Receives every call for attachments whose inline flag is false.
   */
  public final AttachmentDownloader attachmentsDownloader;
  /**
   * Receives every call for attachments whose inline flag is true.
   */
  public final AttachmentDownloader inlinesDownloader;

  /**
   * Both delegates must be non-null; the checks throw otherwise, so routing never meets a null
   * delegate.
   */
  public CompositeAttachmentDownloader(AttachmentDownloader attachmentsDownloader,
                                AttachmentDownloader inlinesDownloader) {
    Intrinsics.checkNotNullParameter(attachmentsDownloader, "attachmentsDownloader");
    Intrinsics.checkNotNullParameter(inlinesDownloader, "inlinesDownloader");
    this.attachmentsDownloader = attachmentsDownloader;
    this.inlinesDownloader = inlinesDownloader;
  }

  @Override
  public void enqueueDownload(AttachmentInfo attachmentInfo) {
    Intrinsics.checkNotNullParameter(attachmentInfo, "attachmentInfo");

    if (attachmentInfo.isInline) inlinesDownloader.enqueueDownload(attachmentInfo);
    else attachmentsDownloader.enqueueDownload(attachmentInfo);
  }

  @Override
  public void updateProgress(AttachmentEntity attachmentEntity, long progressInPercent) {
    Intrinsics.checkNotNullParameter(attachmentEntity, "attachmentEntity");

    if (attachmentEntity.inline) inlinesDownloader.updateProgress(attachmentEntity, progressInPercent);
    else attachmentsDownloader.updateProgress(attachmentEntity, progressInPercent);
  }

  /**
   * Both delegates are given the same AttachmentTable instance, the regular one first and then the
   * inline one.
   */
  @Override
  public void setRepository(AttachmentTable attachmentEntityRepository) {
    Intrinsics.checkNotNullParameter(attachmentEntityRepository, "attachmentEntityRepository");

    attachmentsDownloader.setRepository(attachmentEntityRepository);
    inlinesDownloader.setRepository(attachmentEntityRepository);
  }

  /**
   * Returns whatever subject the chosen delegate returns, so subscribers see progress published by
   * that delegate.
   */
  @Override
  public io.reactivex.subjects.BehaviorSubject<DownloadProgress> downloadObservable(AttachmentInfo attachmentInfo) {
    Intrinsics.checkNotNullParameter(attachmentInfo, "attachmentInfo");

    return attachmentInfo.isInline ? inlinesDownloader.downloadObservable(attachmentInfo)
                              : attachmentsDownloader.downloadObservable(attachmentInfo);
  }

  @Override
  public boolean isDownloading(AttachmentInfo attachmentInfo) {
    Intrinsics.checkNotNullParameter(attachmentInfo, "attachmentInfo");

    return attachmentInfo.isInline ? inlinesDownloader.isDownloading(attachmentInfo)
                              : attachmentsDownloader.isDownloading(attachmentInfo);
  }

  @Override
  public void cancelDownload(AttachmentInfo attachmentInfo) {
    Intrinsics.checkNotNullParameter(attachmentInfo, "attachmentInfo");

    if (attachmentInfo.isInline) inlinesDownloader.cancelDownload(attachmentInfo);
    else attachmentsDownloader.cancelDownload(attachmentInfo);
  }

  @Override
  public void removeAttachment(AttachmentEntity attachmentEntity) {
    Intrinsics.checkNotNullParameter(attachmentEntity, "attachmentEntity");

    if (attachmentEntity.inline) inlinesDownloader.removeAttachment(attachmentEntity);
    else attachmentsDownloader.removeAttachment(attachmentEntity);
  }

  /**
   * Retries are routed like enqueueDownload, so a retried inline attachment goes back to the
   * inline delegate.
   */
  @Override
  public io.reactivex.subjects.BehaviorSubject<DownloadProgress> retryDownload(AttachmentInfo attachmentInfo) {
    Intrinsics.checkNotNullParameter(attachmentInfo, "attachmentInfo");

    return attachmentInfo.isInline ? inlinesDownloader.retryDownload(attachmentInfo)
                                   : attachmentsDownloader.retryDownload(attachmentInfo);
  }

  @Override
  public void saveAttachment(AttachmentEntity attachmentEntity) {
    Intrinsics.checkNotNullParameter(attachmentEntity, "attachmentEntity");

    if (attachmentEntity.inline) inlinesDownloader.saveAttachment(attachmentEntity);
    else attachmentsDownloader.saveAttachment(attachmentEntity);
  }

  @Override
  public void deleteAttachment(AttachmentEntity attachmentEntity) {
    Intrinsics.checkNotNullParameter(attachmentEntity, "attachmentEntity");

    if (attachmentEntity.inline) inlinesDownloader.deleteAttachment(attachmentEntity);
    else attachmentsDownloader.deleteAttachment(attachmentEntity);
  }
}
