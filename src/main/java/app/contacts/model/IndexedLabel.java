/*
 * Pairs a label with an index; toString gives "3 : Home" for index 3 and label "Home".
 */
package app.contacts.model;

/**
 * Associates a label with its index.
 */
public class IndexedLabel {
    public final int index;
    public final String label;

    public IndexedLabel(int index, String label) {
        this.index = index;
        this.label = label;
    }

    @Override
    public String toString() {
        return String.format("%d : %s", index, label);
    }
}
