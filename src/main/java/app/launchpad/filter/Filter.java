/*
 * Single-method contract that narrows a collection to the items kept.
 */
package app.launchpad.filter;

import java.util.Collection;

public interface Filter<T> {
    Collection<T> filter(Collection<T> input);
}
