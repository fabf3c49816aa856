/*
 * One-argument function that turns an attachment entity into the progress subject its downloader
 * returns for it, so entity lists can be mapped to download observables.
 */
package app.attachment3;

import app.attachment.progress.DownloadProgress;

import com.garrobex.attachment.AttachmentEntity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Maps an attachment entity to the observable tracking its download.
 */
public final class ToDownloadFunction extends Lambda<io.reactivex.subjects.BehaviorSubject<DownloadProgress>> implements Function1<AttachmentEntity, io.reactivex.subjects.BehaviorSubject<DownloadProgress>> {
	public final AttachmentDownloader downloader;

	public ToDownloadFunction(AttachmentDownloader downloader) {
		super(1);
		this.downloader = downloader;
	}

	@Override
	public io.reactivex.subjects.BehaviorSubject<DownloadProgress> invoke(AttachmentEntity it) {
		Intrinsics.checkNotNullParameter(it, "it");
		// A fresh AttachmentInfo is built on each call; infos built from the same entity compare
		// equal by value.
		return downloader.downloadObservable(new AttachmentInfo(it));
	}
}
