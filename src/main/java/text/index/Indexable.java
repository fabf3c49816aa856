/*
 * Generic interface with no methods; IndexWrapper implements it raw.
 */
package text.index;

public interface Indexable<V> {

}
