package app.dao;

import java.util.List;

/**
 * Observer for {@link CachedDao} changes.
 */
public interface DataObserver<E extends DbEntity> {

    /**
     * Triggered when entities list is inserted.
     */
    void onEntitiesChanged(List<E> entities);

    /**
     * Triggered when entity is changed.
     */
    void onChanged(DbEntity entity);

    /**
     * Triggered when rows are deleted.
     */
    void onCleared();

    /**
     * Triggered when rows are updated.
     */
    void onInvalidated();
}
