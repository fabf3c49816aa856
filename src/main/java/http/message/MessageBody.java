/*
 * Pairs a body object with its content type and converts it through the Serializer registry.
 * parseAs decodes the text form into a requested class, and serializeBody encodes using the body's
 * runtime class. toDisplayString renders the body for logs.
 */
package http.message;

import http.codec.Serializer;

import launcher.util.DebugFlags;
import launcher.util.JsonFormatter;
import launcher.util.LauncherLog;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MessageBody {
    public final ContentType contentType;
    public final Object body;
    public final Class<?> bodyClass;

    public MessageBody(ContentType contentType, Object body) {
        this.contentType = contentType;
        this.body = body;
        // body must be non-null, since getClass would throw NullPointerException. This runtime
        // class later chooses the serializer in serializeBody.
        this.bodyClass = body.getClass();
    }

    public <T> T parseAs(Class<T> expectedClass) {
        // Looks up by the requested class, not by bodyClass. For example, a String body with JSON
        // type asked for as JSONObject is decoded by JsonObjectSerializer from body.toString().
        final Serializer<T> serializer = (Serializer<T>) Serializer.SerializerRegistry.find(expectedClass, contentType);
        if(serializer == null) {
            throw new RuntimeException("No serializer for class " + expectedClass.getSimpleName()  + " and contentType " + contentType.getMimeType()
                    + ". Register it with registerSerializer() method of MessageBody class");
        }
        return serializer.deserialize(body == null ? null : body.toString());
    }

    public String serializeBody() {
        // The exact runtime class is used, so a subclass of a registered type finds no serializer
        // and throws.
        final Serializer serializer = Serializer.SerializerRegistry.find(bodyClass, contentType);
        if(serializer == null) {
            throw new RuntimeException("No serializer for class " + bodyClass.getSimpleName()  + " and contentType " + contentType.getMimeType()
                    + ". Register it with registerSerializer() method of MessageBody class");
        }
        return body != null ? serializer.serialize(body) : null;
    }

    @Override
    public String toString() {
        // Throws when no serializer is registered for the body's class and content type.
        return contentType + ":" + serializeBody();
    }

    /**
     * Readable form of the body for log output.
     */
    public String toDisplayString() {
        final String bodyStr = body.toString();
        //just in case
        if (bodyStr == null) {
            return "Body == NULL";
        }
        try {
            // nextValue reads only the first JSON value. A scalar such as a number reaches the
            // else branch and is printed through toString.
            Object parsed = new JSONTokener(bodyStr).nextValue();
            if (parsed instanceof JSONObject) {
                final JSONObject jsonObject = (JSONObject) parsed;
                try {
                    // A formatting failure returns null rather than propagating, so callers may
                    // log null.
                    return JsonFormatter.objectToJson(jsonObject, 0);
                } catch (JSONException e) {
                    return null;
                }
            } else if (parsed instanceof JSONArray) {
                final JSONArray jsonArray = (JSONArray) parsed;
                try {
                    return JsonFormatter.arrayToJson(jsonArray, 0);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return this.toString();
            }
        } catch (JSONException e) {
            Method cachedMethod = DebugFlags.cachedMethod;
            // Text that is not JSON is returned verbatim only when DebugFlags.enabled is set.
            // Otherwise a fixed placeholder keeps it out of the logs.
            if (DebugFlags.enabled) { //confirm unsanitized log is enabled
                return this.toString();
            } else {
                return "Filter unsanitized json response";
            }
        }
    }
}
