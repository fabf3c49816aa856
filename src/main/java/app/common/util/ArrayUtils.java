/*
 * String array helpers.
 */
package app.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {

    /** The arrays one after the other, duplicates kept. */
    public static String[] combine(String[]... arrays) {
        // For example, {"a","b"} and {"b"} give {"a","b","b"}, and no arguments give an empty
        // array.
        List<String> all = new ArrayList<>();
        for (String[] array : arrays) {
            all.addAll(Arrays.asList(array));
        }
        return all.toArray(new String[0]);
    }
}
