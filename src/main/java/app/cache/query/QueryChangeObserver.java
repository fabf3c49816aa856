/*
 * Bridges a CachedDao's observer callbacks into ChangeEvents for one subscriber. A single changed
 * item becomes UPDATE with the item, and a bulk change becomes ADD without the list. Clearing
 * becomes REMOVE, and invalidation becomes UPDATE without an item. dispose sets the flag and
 * unregisters under the table.observers lock, the same lock ChangeObservable registers under.
 */
package app.cache.query;

import app.dao.CachedDao;
import app.dao.DataObserver;
import app.dao.DbEntity;

import java.util.List;

public class QueryChangeObserver<E extends DbEntity> implements DataObserver<E>, io.reactivex.disposables.Disposable {

    public io.reactivex.Observer<? super ChangeEvent> emitter;
    public CachedDao<E> table;
    /**
     * Volatile so that isDisposed sees a dispose done on another thread.
     */
    public volatile boolean disposed;

    public QueryChangeObserver(io.reactivex.Observer<? super ChangeEvent> emitter, CachedDao<E> table) {
        this.emitter = emitter;
        this.table = table;
    }

    @Override
    public void onChanged(DbEntity item) {
        ChangeEvent event = new ChangeEvent(ChangeEvent.ChangeType.UPDATE);
        event.item = item;
        emitter.onNext(event);
    }

    @Override
    public void onEntitiesChanged(List<E> items) {
        emitter.onNext(new ChangeEvent(ChangeEvent.ChangeType.ADD));
    }

    @Override
    public void onCleared() {
        emitter.onNext(new ChangeEvent(ChangeEvent.ChangeType.REMOVE));
    }

    @Override
    public void onInvalidated() {
        emitter.onNext(new ChangeEvent(ChangeEvent.ChangeType.UPDATE));
    }

    @Override
    public void dispose() {
        synchronized (table.observers) {
            disposed = true;
            table.observers.remove(this);
        }
    }

    @Override
    public boolean isDisposed() {
        // True once dispose has run, whether or not the observer was registered yet.
        return disposed;
    }
}
