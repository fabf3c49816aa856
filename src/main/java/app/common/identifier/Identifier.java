package app.common.identifier;

/**
 * A string identifier.
 */
public final class Identifier {

    /** The value of this identifier. */
    public final String value;

    /**
     * The value is stored as given; null is not rejected.
     */
    public Identifier(String identifier) {
        this.value = identifier;
    }
}
