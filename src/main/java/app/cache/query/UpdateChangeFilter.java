package app.cache.query;

public final class UpdateChangeFilter implements io.reactivex.functions.Predicate
{
    public static final UpdateChangeFilter INSTANCE = new UpdateChangeFilter();

    @Override
    public final boolean test(Object event) {
        // Matches single-item updates only: QueryChangeObserver emits whole-table changes as UPDATE
        // too, but with no item for the next stage to map.
        return ((ChangeEvent)event).type == ChangeEvent.ChangeType.UPDATE && ((ChangeEvent)event).item != null;
    }
}
