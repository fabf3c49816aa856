/*
 * Runs a query for one parent's attachments on the I/O scheduler and delivers the list on the main
 * thread to an AttachmentObserver. task holds the running load so that start and stop can dispose
 * it.
 */
package app.ui.tasksnotes.core.details.loaders;

import app.attachment.db.filter.AttachmentsByParentLocalIdFilter;
import app.cache.query.CursorQueryBase;
import app.dao.DbEntity;

import com.garrobex.attachment.AttachmentEntity;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the attachments of the queried parent off the main thread and hands them to the observer.
 */
public class AttachmentLoader<E extends DbEntity> {
	public final CursorQueryBase<E> source;
	public Disposable task;

	public AttachmentLoader(CursorQueryBase<E> source) {
		this.source = source;
	}

	public void start(AttachmentObserver<E> observer, Query query) {
		// Disposing the previous load first keeps a slower earlier query from delivering after a
		// newer one.
		stop();
		task = Single.fromCallable(() -> source.query(new AttachmentsByParentLocalIdFilter(query.parentId),
				AttachmentEntity.cursorMapper))
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
	}

	public void stop() {
		if (task != null) {
			// task keeps the disposed reference; disposing it again on a later call has no further
			// effect.
			task.dispose();
		}
	}

	public static class Query {
		public final long parentId;

		public Query(long parentId) {
			this.parentId = parentId;
		}
	}
}
