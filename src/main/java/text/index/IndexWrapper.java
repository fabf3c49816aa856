/*
 * Holds an ICU AlphabeticIndex over Integer values behind the raw Indexable type.
 */
package text.index;

import android.icu.text.AlphabeticIndex;

public class IndexWrapper implements Indexable {
    public AlphabeticIndex<Integer> alphabeticIndex;

    public IndexWrapper(AlphabeticIndex<Integer> index) {
        this.alphabeticIndex = index;
    }

}
