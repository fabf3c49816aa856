/*
 * Passes text through unchanged in both directions. serialize throws ClassCastException for a
 * non-String object.
 */
package http.codec;

public final class StringSerializer implements Serializer {

    @Override
    public Object deserialize(String body) {
        return body;
    }

    @Override
    public String serialize(Object object) {
        return (String) object;
    }
}
