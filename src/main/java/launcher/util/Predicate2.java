/*
 * An Extractor that yields a Boolean, used as a yes-or-no test on T.
 */
package launcher.util;

public interface Predicate2<T> extends Extractor<T, Boolean> {
}
