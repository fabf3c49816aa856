/*
 * Passes only REMOVE events, which QueryChangeObserver emits when the table is cleared.
 */
package app.cache.query;

public final class RemoveChangeFilter implements io.reactivex.functions.Predicate
{
    public static final RemoveChangeFilter INSTANCE = new RemoveChangeFilter();

    @Override
    public final boolean test(Object event) {
        return ((ChangeEvent)event).type == ChangeEvent.ChangeType.REMOVE;
    }
}
