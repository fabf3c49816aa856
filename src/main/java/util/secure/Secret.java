package util.secure;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * A password held as characters. key tells secrets apart without showing them; writeTo hands the
 * characters to a sink.
 */
public final class Secret {
    public final String key;
    private final char[] chars;

    public Secret(char[] chars) {
        this.chars = chars.clone();
        this.key = Integer.toHexString(Arrays.hashCode(this.chars)) + ":" + this.chars.length;
    }

    public void writeTo(Consumer<char[]> sink) {
        sink.accept(chars.clone());
    }
}
