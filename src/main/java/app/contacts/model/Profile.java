/*
 * Holds a profile name with maps of boolean flags and string labels; EMPTY is a shared default
 * with a null name and empty unmodifiable maps.
 */
package app.contacts.model;

import java.util.Collections;
import java.util.Map;

public class Profile {
    public static final Profile EMPTY = new Profile(null, Collections.emptyMap(), Collections.emptyMap());

    public final Map<String, Boolean> flags;
    public final Map<String, String> labels;
    public final String name;

    public Profile(String name, Map<String, Boolean> flags, Map<String, String> labels) {
        this.flags = flags;
        this.labels = labels;
        this.name = name;
    }
}
