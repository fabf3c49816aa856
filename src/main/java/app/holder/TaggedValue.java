package app.holder;

/**
 * A holder for a text value, a count and a flag.
 */
public class TaggedValue {
    public String text;
    public int count;
    public boolean enabled;

    /**
     * Stores the three values exactly as given; the public fields stay mutable afterwards.
     */
    public TaggedValue(String text, int count, boolean enabled) {
        this.text = text;
        this.count = count;
        this.enabled = enabled;
    }
}
