/*
 * Receives a list of results of type T in one call.
 */
package b.c.c.sync;

import java.util.List;

public interface ResultCallback<T> {
    void onResult(List<T> result);
}
