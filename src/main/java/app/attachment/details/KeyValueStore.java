package app.attachment.details;

/**
 * Values are stored by string key. getExtra's type T is chosen at each call site.
 */
public interface KeyValueStore {
    <T> T getExtra(String key);

    void putExtra(String key, Object extra);
}
