/*
 * Pretty-prints JSONObject and JSONArray trees as indented JSON text for logs, masking sensitive
 * parts through LauncherLog.describe. objectToJson and arrayToJson recurse through toJsonEntry and
 * toJsonValue, adding one tab level for each nested container that has more than one element.
 * Single-element containers stay on one line. Keys in sensitiveFieldNames, keys that look like
 * emails, and string values starting with "sip" or looking like emails are masked.
 */
package launcher.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormatter {

    // Keys whose values are masked through LauncherLog.describe when formatted
    public static final String[] sensitiveFieldNames = {
            "X-Good-GD-AuthToken", "X-Good-GNP-Token", "token", "id", "message",
            "sipaddress",
            "Account",
            "SearchKey",
            "icon",
            "Contacts",
            "presence", "secondarypresence", "userid",
            "Photo",
            "iconChKey", "chKey", "lastModifiedTime", "senderId", "marker", "image",
            "DisplayName",
            "GivenName",
            "Surname",
            "WeddingAnniversary",
            "SyncMarker", "URL", "uri"
    };

    /**
     * Built on first use with each name as written and in lower case, e.g. "SearchKey" and
     * "searchkey". Lookup is exact, so "SEARCHKEY" is not masked.
     */
    public static Set<String> sensitiveKeys;

    public static String toJsonValue(Object value, int tabLevel) throws JSONException {
        if (value instanceof JSONObject) {
            return objectToJson((JSONObject) value, tabLevel);
        } else if (value instanceof JSONArray) {
            return arrayToJson((JSONArray) value, tabLevel);
        }
        String valueString;

        if (value instanceof String) {
            valueString = (String) value;

            // Array elements have no key, so only this prefix and email test can mask them. Any
            // value starting with "sip", not only "sip:", is masked.
            if (valueString.startsWith("sip") || CommUtils.isValidEmail(valueString)) {
                valueString = LauncherLog.describe(valueString);
            }
        } else {
            // Numbers, booleans and JSONObject.NULL become quoted strings, so 5 prints as "5".
            valueString = value.toString();
        }
        return JSONObject.quote(valueString);
    }

    public static String toJsonEntry(String key, Object value, int tabLevel) throws JSONException {
        // An email-like key is masked itself and also forces its value to be masked below.
        boolean isEmail = CommUtils.isValidEmail(key);
        String keyString = (key.startsWith("sip:") || isEmail) ? LauncherLog.describe(key) : key;

        String valueString;
        if (value instanceof JSONObject) {
            valueString = objectToJson((JSONObject) value, tabLevel);
        } else if (value instanceof JSONArray) {
            valueString = arrayToJson((JSONArray) value, tabLevel);
        } else {
            // The key is trimmed for the lookup only, so " token " is treated as "token".
            String trimmedKey = key.trim();
            if (sensitiveKeys == null) {
                sensitiveKeys = new HashSet<String>();
                for (String sensitiveField : sensitiveFieldNames) {
                    sensitiveKeys.add(sensitiveField);
                    sensitiveKeys.add(sensitiveField.toLowerCase(Locale.US));
                }
            }

            if (sensitiveKeys.contains(trimmedKey) || isEmail) {
                // With debug off, describe keeps two leading characters plus the length, e.g.
                // "abcdef" becomes "ab;6".
                valueString = JSONObject.quote(LauncherLog.describe(value.toString()));
            } else {
                valueString = JSONObject.quote(value.toString());
            }
        }

        return new StringBuilder(JSONObject.quote(keyString)).append(":").append(valueString).toString();
    }

    public static String arrayToJson(JSONArray array, int tabLevel) throws JSONException {
        if (array == null) {
            return null;
        }
        if (array.length() == 0) {
            return "[]";
        }
        if (array.length() == 1) {
            // A single element keeps the caller's tab level, so [5] prints inline as ["5"].
            return new StringBuilder("[").append(toJsonValue(array.get(0), tabLevel)).append("]").toString();
        }

        ArrayList<String> strings = new ArrayList<String>(array.length());

        for (int i = 0, count = array.length(); i < count; i++) {
            // Elements of a multi-element array are formatted one level deeper, so their own
            // nested containers indent relative to this one.
            strings.add(toJsonValue(array.get(i), tabLevel + 1));
        }

        // new char[n] holds n NUL characters, and each becomes two spaces, so level 2 gives four
        // spaces. A negative level throws NegativeArraySizeException.
        String thisTabs = new String(new char[tabLevel]).replace("\0", "  ");
        String nextTab = new String(new char[tabLevel + 1]).replace("\0", "  ");

        // Two elements at level 0 print as "[\n  a,\n  b\n]".
        return new StringBuilder("[\n").append(nextTab).append(TextUtils.join(",\n" + nextTab, strings)).append("\n").append(thisTabs).append("]").toString();
    }

    @SuppressWarnings("unchecked")
    public static String objectToJson(JSONObject json, int tabLevel) throws JSONException {
        if (json == null) {
            return null;
        }
        if (json.length() == 0) {
            return "{}";
        }

        if (json.length() == 1) {
            // keys() returns a raw Iterator, hence the cast and the unchecked suppression.
            final String key = (String) (json.keys().next());
            return new StringBuilder("{").append(toJsonEntry(key, json.get(key), tabLevel)).append("}").toString();
        }

        final ArrayList<String> strings = new ArrayList<String>(json.length());

        // Entries appear in the JSONObject's key iteration order.
        for (Iterator<String> i = json.keys(); i.hasNext(); ) {
            String key = i.next();
            Object value = json.get(key);

            strings.add(toJsonEntry(key, value, tabLevel + 1));
        }

        String thisTabs = new String(new char[tabLevel]).replace("\0", "  ");
        String nextTab = new String(new char[tabLevel + 1]).replace("\0", "  ");

        return new StringBuilder("{\n")
                .append(nextTab)
                .append(TextUtils.join(",\n" + nextTab, strings))
                .append("\n")
                .append(thisTabs)
                .append("}")
                .toString();
    }
}
