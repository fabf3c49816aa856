package app.storage;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * String-keyed value store. Scalar getters take a default for absent keys, while getIntegerSet,
 * getMap and getJsonObject return null. Put methods report success as a boolean.
 */
public interface Preferences {
    /**
     * Can return {@code null} if not defined.
     */
    HashSet<Integer> getIntegerSet(String key);

    boolean getBoolean(String key, boolean defaultValue);

    /**
     * Return JSON string representation of all the stored key-value pairs. Note that this might
     * contain nested JSON objects for instance for the
     * {@link #getMap(String, Class)}/{@link #putMap(String, Map)}.
     */
    String toJsonString();

    <V extends Serializable> boolean putMap(String collectionKey, Map<String, V> map);

    /**
     * The elements are stored as a JSON array under the key.
     */
    boolean putList(String collectionKey, Collection objects);

    /**
     * Can return {@code null} if the corresponding value is not defined.
     */
    <V extends Serializable> HashMap<String, V> getMap(String key, Class<V> valueTypeClass);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    float getFloat(String key, float defaultValue);

    /**
     * Stores an explicit null, which getString reads back as null.
     */
    boolean putNull(String key);

    /**
     * @return {@code null} if the value is not set or is null, otherwise the value as a string
     */
    String getString(String key, String defaultValue);

    <T extends Serializable> boolean putSerializable(String key, T value);

    /**
     * Can return {@code null} if the corresponding value is not defined.
     */
    JSONObject getJsonObject(String key);

    boolean putJsonObject(String key, JSONObject value);

}
