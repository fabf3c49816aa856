package app.util.common.base;

/** Receives a result of type T, answers with R. */
public interface ResultCallback<T, R> {
    R onResult(T result);
}
