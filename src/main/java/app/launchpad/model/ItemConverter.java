/*
 * Contract that turns a collection of sources into a list of targets.
 */
package app.launchpad.model;

import java.util.Collection;
import java.util.List;

public interface ItemConverter<T, V> {
    List<T> convert(Collection<V> sources);
}
