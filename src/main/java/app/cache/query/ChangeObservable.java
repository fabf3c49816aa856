/*
 * Emits a ChangeEvent for every change that a CachedDao reports to its registered observers. Each
 * subscription gets its own QueryChangeObserver. That observer is first passed downstream as the
 * Disposable, then added to table.observers under the list's lock, the same lock dispose takes.
 */
package app.cache.query;

import app.dao.CachedDao;
import app.dao.DbEntity;

public class ChangeObservable<E extends DbEntity> extends io.reactivex.Observable<ChangeEvent> {

    public CachedDao<E> table;

    public ChangeObservable(CachedDao<E> table) {
        this.table = table;
    }

    @Override
    public void subscribeActual(io.reactivex.Observer<? super ChangeEvent> emitter) {
        QueryChangeObserver<E> observer = new QueryChangeObserver<>(emitter, table);
        emitter.onSubscribe(observer);
        synchronized (table.observers) {
            // Disposed during onSubscribe: dispose() had nothing to remove, so it is not added.
            if (!observer.isDisposed()) {
                table.observers.add(observer);
            }
        }
    }
}
