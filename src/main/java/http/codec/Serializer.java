/*
 * Defines two-way conversion between a body object and its text form, plus a static registry that
 * picks a converter by target class and content type. The static initializer fills it with JSON
 * converters for strings, org.json values and the app's model types, and with string parsers for
 * UNKNOWN. Lookup needs an exact class match, with no fallback to a superclass or interface.
 */
package http.codec;

import app.contacts.model.ContactCard;
import app.contacts.model.ContactPage;
import app.contacts.model.ContactSync;
import app.contacts.model.Conversation;
import app.contacts.model.IndexedLabel;
import app.contacts.model.Participant;
import app.contacts.model.Profile;

import app.holder2.TextHolder;

import app.serialization.AppItemParser;
import app.serialization.AppListParser;
import app.serialization.DateParser;
import app.serialization.ErrorResponseParser;
import app.serialization.IconArrayParser;
import app.serialization.IconCustomizationParser;
import app.serialization.IconParser;
import app.serialization.MarkerMapParser;
import app.serialization.OrderedListParser;
import app.serialization.PayloadParser;
import app.serialization.SenderIdParser;
import app.serialization.StringParser;
import app.serialization.WebAppParser;

import app.webapp.WebApp;
import app.webapp.WebAppIcon;
import app.webapp.WebAppsResponse;

import http.message.ContentType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface Serializer<T> {
    T deserialize(String body);

    String serialize(T object);

    class SerializerRegistry {
        /**
         * Outer key is the exact class and inner key the content type, so one class can hold
         * several entries. For example, String maps to StringSerializer for JSON and to
         * StringParser for UNKNOWN.
         */
        public final static Map<Class, Map<ContentType, Serializer>> serializers = new ConcurrentHashMap<>();

        static {
            register(String.class, ContentType.JSON, new StringSerializer());
            register(JSONObject.class, ContentType.JSON, new JsonObjectSerializer());
            register(JSONArray.class, ContentType.JSON, new JsonArraySerializer());
            register(Profile.class, ContentType.JSON, new MarkerMapParser());
            register(ContactSync.class, ContentType.JSON, new PayloadParser());
            register(IndexedLabel.class, ContentType.JSON, new ErrorResponseParser());
            register(ContactPage.class, ContentType.JSON, new IconCustomizationParser());
            register(ContactCard.class, ContentType.JSON, new IconParser());
            register(Date.class, ContentType.JSON, new DateParser());
            register(Participant.class, ContentType.JSON, new AppItemParser());
            register(Conversation.class, ContentType.JSON, new OrderedListParser());
            register(WebAppIcon[].class, ContentType.JSON, new IconArrayParser());
            register(WebApp.class, ContentType.JSON, new WebAppParser());
            register(TextHolder.class, ContentType.JSON, new SenderIdParser());
            register(WebAppsResponse.class, ContentType.JSON, new AppListParser());

            // UNKNOWN entries serve bodies whose content-type header matched no known type. There
            // is no IMAGE entry, so parsing an image body finds no serializer.
            register(String.class, ContentType.UNKNOWN, new StringParser());
            register(Object.class, ContentType.UNKNOWN, new StringParser());
        }

        /**
         * Returns null, not an exception, when the class or the content type has no entry.
         * MessageBody turns that null into a RuntimeException.
         */
        public static Serializer find(Class<?> classType, ContentType contentType) {
            final Map<ContentType, Serializer> typeSerializerMap = serializers.get(classType);
            if(typeSerializerMap == null) {
                return null;
            }
            return typeSerializerMap.get(contentType);
        }

        /**
         * Creates the inner map the first time a class is seen, then adds the converter.
         * Registering the same class and content type again overwrites the earlier converter.
         */
        public static void register(Class classType, ContentType contentType, Serializer serializer) {
            if(!serializers.containsKey(classType)) {
                serializers.put(classType, new ConcurrentHashMap<ContentType, Serializer>());
            }
            final Map<ContentType, Serializer> typeSerializerMap = serializers.get(classType);
            typeSerializerMap.put(contentType, serializer);
        }
    }
}
