package app.attachment.details;

/**
 * Values are stored by string key. getValue's type T is chosen at each call site.
 */
public interface KeyValueStore {
    <T> T getValue(String key);

    void putValue(String key, Object value);
}
