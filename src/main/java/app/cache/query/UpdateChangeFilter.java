package app.cache.query;

public final class UpdateChangeFilter implements io.reactivex.functions.Predicate
{
    public static final UpdateChangeFilter INSTANCE = new UpdateChangeFilter();

    @Override
    public final boolean test(Object event) {
        // Matches single-item updates and whole-table changes alike, since QueryChangeObserver
        // emits both as UPDATE.
        return ((ChangeEvent)event).type == ChangeEvent.ChangeType.UPDATE;
    }
}
