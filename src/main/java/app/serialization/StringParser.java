/*
 * Returns the input string unchanged on read and uses toString on write, turning null into an
 * empty string.
 */
package app.serialization;

import http.codec.Serializer;

public class StringParser implements Serializer<Object>{
    @Override
    public Object deserialize(String data) {
        return data;
    }

    @Override
    public String serialize(Object text) {
        return text == null ? "" : text.toString();
    }
}
