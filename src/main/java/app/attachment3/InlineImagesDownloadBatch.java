/*
 * Tracks a batch of inline image downloads and reports one combined outcome. The constructor turns
 * each entity into an AttachmentInfo. InlineDownloadSubscriber then consumes DownloadProgress
 * events, dropping each info from processedWithDownloadRequest on SAVED, ERROR or CANCELED and
 * recording ERROR ones in failedInfos. When that list becomes empty, downloading is cleared and
 * the callback gets AllDownloaded or NotAllDownloaded. processedWithDownloadRequest must be
 * assigned before the first event arrives, because its getter throws while it is null.
 */
package app.attachment3;

import app.attachment.progress.DownloadProgress;
import app.attachment.progress.RequestStatus;
import app.gcs2.AppLog;

import com.garrobex.attachment.AttachmentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Download batch which:
 * - tracks the download results of its inline images
 * - returns results via callback
 */
public final class InlineImagesDownloadBatch {
	public final AttachmentDownloader downloadManager;
	/**
	 * Infos not yet saved; a SAVED event removes its info, while failed and cancelled ones stay in
	 * this list.
	 */
	public final List<AttachmentInfo> attachmentInfos;
	public final List<AttachmentEntity> attachmentEntities;
	/**
	 * Infos whose download reported ERROR, in arrival order; this list is what NotAllDownloaded
	 * carries.
	 */
	public final ArrayList<AttachmentInfo> failedInfos;
	/**
	 * Infos still awaiting a final status; the batch counts as finished when this becomes empty.
	 */
	public List<AttachmentInfo> processedWithDownloadRequest;
	public boolean downloading;

	public io.reactivex.disposables.CompositeDisposable subscriptions;
	/**
	 * May be null, in which case the outcome is worked out but not delivered.
	 */
	public CompletionCallback callback;

	public final class InlineDownloadSubscriber extends io.reactivex.observers.DisposableObserver {

		/**
		 * Example: three infos, two SAVED and one ERROR, empty the pending list on the third event
		 * and deliver NotAllDownloaded with one info; CANCELED is not a failure, so two SAVED plus
		 * one CANCELED gives AllDownloaded. Other statuses remove nothing, yet the emptiness check
		 * still runs.
		 */
		@Override
		public void onNext(Object o) {
			DownloadProgress t = (DownloadProgress) o;
			kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
			RequestStatus status = t.requestStatus;
			if (status == RequestStatus.SAVED) {
				// downloaded OK
				AppLog.logErrorWithTag(this, "attachments", "Downloaded inline image " + AppLog.describe(t.attachmentInfo.attachmentId) + '.');
				attachmentInfos.remove(t.attachmentInfo);
				getProcessedWithDownloadRequest().remove(t.attachmentInfo);
			}
			else if (status == RequestStatus.ERROR) {
				// opps, can't download
				AppLog.logVerboseMessage(this, "attachments", "Can't download inline image " + AppLog.describe(t.attachmentInfo.attachmentId) + '.');
				failedInfos.add(t.attachmentInfo);
				getProcessedWithDownloadRequest().remove(t.attachmentInfo);
			}
			else if (status == RequestStatus.CANCELED) {
				getProcessedWithDownloadRequest().remove(t.attachmentInfo);
			}

			if (getProcessedWithDownloadRequest().isEmpty()) {
				downloading = false;

				if (failedInfos.isEmpty()) {
					AppLog.logWarningMessage(this, "attachments", "Successfully downloaded all inline images.");
					if (callback != null) {
						callback.onResult(BatchResult.AllDownloaded.INSTANCE);
					}
				}
				else {
					AppLog.logVerboseMessage(this, "attachments", "Finished downloading all inline images ("+ failedInfos.size() + " failures).");
					if (callback != null) {
						callback.onResult(new BatchResult.NotAllDownloaded(failedInfos));
					}
				}
			}
		}

		/**
		 * Only logs: no list changes and no callback, so infos on a failed stream stay in
		 * processedWithDownloadRequest.
		 */
		@Override
		public void onError(Throwable e) {
			kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
			// oops, failed to download att
			AppLog.logErrorMessage(InlineImagesDownloadBatch.this, "attachments", "Error while downloading inline att: " + e.getMessage());
		}

		@Override
		public void onComplete() {
		}
	}

	/**
	 * Keeps the caller's entity list reference and builds a fresh info list in the same order, one
	 * info per entity.
	 */
	public InlineImagesDownloadBatch(AttachmentDownloader downloadManager, List<? extends AttachmentEntity> attachmentEntitiesToBeDownloaded) {
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(downloadManager, "downloadManager");
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(attachmentEntitiesToBeDownloaded, "attachmentEntitiesToBeDownloaded");
		this.downloadManager = downloadManager;
		this.attachmentEntities = (List<AttachmentEntity>) attachmentEntitiesToBeDownloaded;
		List<AttachmentInfo> infos = new ArrayList(attachmentEntitiesToBeDownloaded.size());
		for (AttachmentEntity entity : attachmentEntitiesToBeDownloaded) {
			infos.add(new AttachmentInfo(entity));
		}

		this.attachmentInfos = infos;
		this.failedInfos = new ArrayList();
		this.subscriptions = new io.reactivex.disposables.CompositeDisposable();
	}

	public final List<AttachmentInfo> getProcessedWithDownloadRequest() {
		List<AttachmentInfo> processed = processedWithDownloadRequest;
		if (processed == null) {
			// This call always throws; the throw null after it only satisfies Java's flow
			// analysis.
			kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("processedWithDownloadRequest");
			throw null;
		}
		return processed;
	}

	public interface CompletionCallback {
		void onResult(BatchResult result);
	}

	/**
	 * Closed set of outcomes: the AllDownloaded singleton or NotAllDownloaded carrying the failed
	 * infos; the marker argument is ignored.
	 */
	public abstract static class BatchResult {
		public BatchResult(kotlin.jvm.internal.DefaultConstructorMarker marker) {
		}

		public static final class AllDownloaded extends BatchResult {
			public static final AllDownloaded INSTANCE = new AllDownloaded();

			public AllDownloaded() {
				super(null);
			}
		}

		public static final class NotAllDownloaded extends BatchResult {
			public final List<AttachmentInfo> notDownloaded;

			public NotAllDownloaded(List<? extends AttachmentInfo> notDownloaded) {
				super(null);
				kotlin.jvm.internal.Intrinsics.checkNotNullParameter(notDownloaded, "notDownloaded");
				this.notDownloaded = (List<AttachmentInfo>) notDownloaded;
			}

			@Override
			public boolean equals(Object other) {
				if (this != other) {
					return other instanceof NotAllDownloaded && kotlin.jvm.internal.Intrinsics.areEqual(this.notDownloaded, ((NotAllDownloaded) other).notDownloaded);
				}
				else {
					return true;
				}
			}

			@Override
			public int hashCode() {
				List<AttachmentInfo> notDownloaded = this.notDownloaded;
				return notDownloaded != null ? notDownloaded.hashCode() : 0;
			}

			@Override
			public String toString() {
				return "NotAllDownloaded(notDownloaded=" + this.notDownloaded + ")";
			}
		}
	}
}
