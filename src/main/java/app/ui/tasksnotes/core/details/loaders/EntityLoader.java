/*
 * Runs a query for the row with a given _id on the I/O scheduler and delivers the list of mapped
 * rows on the main thread to an EntityObserver.
 */
package app.ui.tasksnotes.core.details.loaders;

import app.cache.query.CursorQueryBase;
import app.dao.DbEntity;
import app.dao.query.QueryExecutor;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the entity with the queried local id off the main thread and hands it to the observer.
 */
public class EntityLoader<E extends DbEntity> {
	public final CursorQueryBase<E> source;
	public Disposable task;

	public EntityLoader(CursorQueryBase<E> source) {
		this.source = source;
	}

	public void start(EntityObserver<E> observer, Query query) {
		// Disposing the earlier load first keeps an older result from arriving after a newer one.
		stop();
		// The selection is built on the calling thread, and the id is bound as text to the ?
		// placeholder: id 42 gives "_id = ?" with the argument "42".
		QueryExecutor byId = new QueryExecutor(new QueryExecutor.QueryParams(source.getTableName(), null,
				"_id = ?", new String[]{String.valueOf(query.id)}, null, null, null, null));
		task = Single.fromCallable(() -> source.query(byId, source.mapper))
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
	}

	public void stop() {
		if (task != null) {
			task.dispose();
		}
	}

	public static class Query {
		public final long id;

		public Query(long id) {
			this.id = id;
		}
	}
}
