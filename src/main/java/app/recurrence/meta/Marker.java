/*
 * Builds MARKER once, at class load, from char code 97.
 */
package app.recurrence.meta;

public class Marker {
    public static final String MARKER;

    static {
        char x = 97;
        MARKER = String.valueOf(x);
    }
}
