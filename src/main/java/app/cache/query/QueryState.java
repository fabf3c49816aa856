package app.cache.query;

/**
 * Per-query state object; used as the log source while processing a query.
 */
public class QueryState<E> {
}
