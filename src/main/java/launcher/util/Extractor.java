/*
 * Single-method mapping from a value of type T to a result of type K.
 */
package launcher.util;

public interface Extractor<T, K> {
    K extract(T t);
}
