/*
 * Holds a Guava list multimap: one string key, many values, duplicates kept.
 */
package email.folders;

import com.google.common.collect.ArrayListMultimap;

public class MultiValueIndex<E extends Object>
{
    public ArrayListMultimap<String, E> index = ArrayListMultimap.create();
}
