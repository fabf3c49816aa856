package app.attachment3;

import app.attachment.progress.DownloadProgress;

import com.garrobex.attachment.AttachmentEntity;

import i.k.a.l_2;
import app.util.i_2;
import app.util.j_2;

/**
 * Maps an attachment entity to the observable tracking its download.
 */
public final class ToDownloadFunction extends j_2 implements l_2<AttachmentEntity, f.a.o.a<DownloadProgress>> {
	public final AttachmentDownloader downloader;

	public ToDownloadFunction(AttachmentDownloader downloader) {
		super(1);
		this.downloader = downloader;
	}

	/**
	 * Each call snapshots the entity's current fields into a new AttachmentInfo before asking the
	 * downloader.
	 */
	@Override
	public f.a.o.a<DownloadProgress> c(AttachmentEntity it) {
		i_2.d(it, "it");
		return downloader.downloadObservable(new AttachmentInfo(it));
	}
}
