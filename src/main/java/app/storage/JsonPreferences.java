/*
 * Implements Preferences over one in-memory JSONObject, with every Preferences method holding the
 * instance lock. Scalar reads use the opt methods, so missing or unconvertible values fall back to
 * the caller's default, while collection reads return null instead. Maps are stored as nested
 * objects and decoded through a static table of Converter objects picked by the requested value
 * class. Nothing here touches storage; toJsonString hands the whole document to whoever persists
 * it.
 */
package app.storage;

import app.gems.CachedServer;
import app.gems.ServerEndpoint;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPreferences implements Preferences {

    /**
     * All keys live here; it is assigned only by the constructors.
     */
    public JSONObject json;

    public JsonPreferences(String data) {
        synchronized (this) {
            // Null or unparseable data both start an empty document, so stored text that fails to
            // parse resets every key.
            if (data == null) {
                json = new JSONObject();
            } else {
                try {
                    json = new JSONObject(data);
                } catch (JSONException e) {
                    json = new JSONObject();
                }
            }
        }
    }

    /**
     * The converters here return null for any input they cannot turn into T.
     */
    public interface Converter<T extends Serializable> {
        T convert(Object from);
    }

    /**
     * getMap picks a converter here by value class; only the six classes registered below have
     * one.
     */
    public static Map<Class<?>, Converter<?>> converters;

    static {
        converters = new HashMap<>();
        converters.put(Boolean.class, new BooleanConverter());
        converters.put(Integer.class, new IntegerConverter());
        converters.put(Long.class, new LongConverter());
        converters.put(Double.class, new DoubleConverter());
        converters.put(String.class, new StringConverter());
        converters.put(CachedServer.class, new UrlConverter());
    }

    public static class StringConverter implements Converter<String> {
        public String convert(Object from) {
            if (from instanceof String) {
                return (String) from;
            } else if (from != null) {
                return String.valueOf(from);
            }
            return null;
        }
    }

    public static class BooleanConverter implements Converter<Boolean> {
        public Boolean convert(Object from) {
            if (from instanceof Boolean) {
                return (Boolean) from;
            } else if (from instanceof String) {
                String s = (String) from;
                if ("true".equalsIgnoreCase(s)) {
                    return true;
                } else if ("false".equalsIgnoreCase(s)) {
                    return false;
                }
            }
            return null;
        }
    }

    public static class IntegerConverter implements Converter<Integer> {
        public Integer convert(Object from) {
            if (from instanceof Integer) {
                return (Integer) from;
            } else if (from instanceof Number) {
                return ((Number) from).intValue();
            } else if (from instanceof String) {
                try {
                    // Parsing as double accepts "2.9" (giving 2) and "1e3" (1000); the cast clamps
                    // out-of-range values, so "1e10" gives Integer.MAX_VALUE.
                    return (int) Double.parseDouble((String) from);
                } catch (NumberFormatException e) {
                    /* no-op */
                }
            }
            return null;
        }
    }

    public static class LongConverter implements Converter<Long> {
        public Long convert(Object from) {
            if (from instanceof Long) {
                return (Long) from;
            } else if (from instanceof Number) {
                return ((Number) from).longValue();
            } else if (from instanceof String) {
                try {
                    // Same parsing as IntegerConverter at long width, e.g. "7.5" gives 7.
                    return (long) Double.parseDouble((String) from);
                } catch (NumberFormatException e) {
                    /* no-op */
                }
            }
            return null;
        }
    }

    public static class DoubleConverter implements Converter<Double> {
        public Double convert(Object from) {
            if (from instanceof Double) {
                return (Double) from;
            } else if (from instanceof Number) {
                return ((Number) from).doubleValue();
            } else if (from instanceof String) {
                try {
                    // Double.valueOf also accepts "NaN" and "Infinity".
                    return Double.valueOf((String) from);
                } catch (NumberFormatException e) {
                    /* no-op */
                }
            }
            return null;
        }
    }

    public static class UrlConverter implements Converter<CachedServer> {
        public CachedServer convert(Object from) {
            // Only string values are parsed; any other type gives null.
            if (from instanceof String) {
                JSONObject json = null;
                try {
                    json = new JSONObject((String) from);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != json) {
                    // Missing fields become url "", priority 0 and timestamp 0.
                    return new CachedServer(new ServerEndpoint(json.optString("url"), json.optInt("priority")), json.optLong("timestamp", 0));
                }
            }
            return null;
        }
    }


    /**
     * Copies each entry into a new object as-is; if put throws, e.g. on a non-finite Double, the
     * loop stops and the partly filled object is returned.
     */
    public static <V extends Serializable> JSONObject encodeMap(Map<String, V> map) {
        JSONObject ret = new JSONObject();
        try {
            for (Map.Entry<String, V> either : map.entrySet()) {
                ret.put(either.getKey(), either.getValue());
            }
        } catch (JSONException e) {
        }
        return ret;
    }


    /**
     * Keeps every key even when conversion fails, e.g. {"a":"x"} with IntegerConverter gives
     * {a=null}.
     */
    public static <V extends Serializable> HashMap<String, V> decodeMap(JSONObject from, Converter<V> converter) {
        HashMap<String, V> ret = new HashMap<>();
        for (Iterator<String> i = from.keys(); i.hasNext(); ) {
            String key = i.next();
            V value = converter.convert(from.opt(key));
            ret.put(key, value);
        }
        return ret;
    }

    public JsonPreferences() {
        json = new JSONObject();
    }

    @Override
    public synchronized HashSet<Integer> getIntegerSet(String key) {
        try {
            // A missing or non-array value, or any element getInt rejects, returns null rather
            // than a partial set; duplicates collapse.
            JSONArray array = json.getJSONArray(key);

            HashSet<Integer> ret = new HashSet<>(array.length());

            for (int i = 0; i < array.length(); ++i) {
                ret.add(array.getInt(i));
            }

            return ret;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    @Override
    public synchronized String toJsonString() {
        return json.toString();
    }

    @Override
    public synchronized <V extends Serializable> boolean putMap(String collectionKey, Map<String, V> map) {
        try {
            // Replaces any earlier value under the key with a fresh nested object.
            json.put(collectionKey, encodeMap(map));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public synchronized boolean putList(String collectionKey, Collection objects) {
        try {
            // The whole collection becomes one array that replaces the earlier value.
            json.put(collectionKey, new JSONArray(objects));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public synchronized <V extends Serializable> HashMap<String, V> getMap(String key, Class<V> valueTypeClass) {
        try {
            // A missing or non-object value returns null; valueTypeClass must be registered in
            // converters for decoding to have a converter.
            return decodeMap(json.getJSONObject(key), (Converter<V>) converters.get(valueTypeClass));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public synchronized int getInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    @Override
    public synchronized long getLong(String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    @Override
    public synchronized float getFloat(String key, float defaultValue) {
        // Read as double and narrowed, so 0.1 comes back as the nearest float.
        return (float) json.optDouble(key, defaultValue);
    }

    /**
     * An explicit null returns null; a missing key returns the default.
     */
    @Override
    public synchronized String getString(String key, String defaultValue) {
        // Other value types come back as text, e.g. a stored 5 as "5".
        return json.has(key) && json.isNull(key) ? null : json.optString(key, defaultValue);
    }

    @Override
    public synchronized boolean putNull(String key) {
        try {
            // JSONObject.NULL keeps the key present, which getString reports as null; putting Java
            // null would remove the key.
            json.put(key, JSONObject.NULL);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public synchronized <T extends Serializable> boolean putSerializable(String key, T value) {
        try {
            // Replaces the value on success; a non-finite Double makes put throw, giving false.
            json.put(key, value);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public synchronized JSONObject getJsonObject(String key) {
        // Null when the key is absent or holds something other than an object.
        return json.optJSONObject(key);
    }

    @Override
    public synchronized boolean putJsonObject(String key, JSONObject value) {
        try {
            json.put(key, value);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
