/*
 * Reads single values from the application policy fetched from GDAndroid, turning missing or
 * malformed entries into defaults. Each getter calls getPolicy afresh, which gives null when not
 * authorized or when the policy is null or empty. Type mismatches are logged with the key and
 * answered with null or the caller's default. The nested interface supplies default methods that
 * read attachment-related keys.
 */
package app.gcs.policy;

import app.gcs2.AppLog;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.error.GDNotAuthorizedError;

import java.security.InvalidParameterException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PolicyReader {
    public interface AttachmentPolicy {
        /**
         * False unless the policy holds a Boolean true under the key.
         */
        default boolean isAttachmentReceiveAllowed() {
            return PolicyReader.getBooleanPolicy("allowReceiveAttachments", false);
        }

        /**
         * Null and empty results both become the empty string.
         */
        default String getPhotoAccess() {
            String result = PolicyReader.getStringPolicy("photoAccess");
            if (StringUtils.isEmpty(result)) {
                return "";
            }
            return result;
        }

        /**
         * A non-String entry also ends up as the default, since getStringPolicy returns null for
         * it.
         */
        default String getMaxAttachmentSize() {
            String attachmentMaxSize = PolicyReader.getStringPolicy("blockReceiveAttachmentsSizeMax");
            // A value for which StringUtils.isEmpty holds is replaced by "10MB".
            if (StringUtils.isEmpty(attachmentMaxSize)) {
                return "10MB";
            }
            return attachmentMaxSize;
        }

        /**
         * Can return null when the key is absent, not a String, or no policy is available.
         */
        default String getAttachmentFileExtensionOptions() {
            return PolicyReader.getStringPolicy("receiveAttachmentFileExtensionOptions");
        }

        default String getAttachmentFileExtensions() {
            String attachmentExtension = PolicyReader.getStringPolicy("receiveAttachmentFileExtensions");
            // Only null is replaced; an empty string is returned unchanged.
            if (attachmentExtension == null) {
                return "";
            }
            return attachmentExtension;
        }
    }

    /**
     * Fetches on every call; GDNotAuthorizedError is logged and mapped to null, the same as a null
     * or empty map.
     */
    public static Map<String, Object> getPolicy() {
        Map<String, Object> policy;
        try {
            policy = GDAndroid.getInstance().getApplicationPolicy();
        } catch (GDNotAuthorizedError gdNotAuthorizedError) {
            AppLog.logInfo(PolicyReader.class, "libgcs", "not authorized");
            return null;
        }
        if (policy == null) {
            AppLog.logInfo(PolicyReader.class, "libgcs", "policy is null");
            return null;
        } else if (policy.isEmpty()) {
            AppLog.logInfo(PolicyReader.class, "libgcs", "policy is empty");
            return null;
        } else {
            return policy;
        }
    }

    /**
     * Returns the String stored under key, else null. A non-String value throws
     * InvalidParameterException, a subclass of IllegalArgumentException, which the catch turns
     * into the log line "wrong type for <key>".
     */
    public static String getStringPolicy(String key) {
        Map<String, Object> policy = getPolicy();
        if (policy != null) {
            Object object = policy.get(key);
            if (object == null) {
                return null;
            }
            try {
                if (object instanceof String) {
                    return (String) object;
                } else {
                    throw new InvalidParameterException("wrong type for ");
                }
            } catch (IllegalArgumentException e) {
                String message = e.getMessage();
                if (message != null) {
                    key = message + key;
                }
                AppLog.logInfo(PolicyReader.class, "libgcs", key);
            }
        }
        return null;
    }

    /**
     * Example: with no entry for allowReceiveAttachments the code throws "null object for ", logs
     * "null object for allowReceiveAttachments" and returns defaultValue; only a Boolean entry
     * replaces the default.
     */
    public static boolean getBooleanPolicy(String key, boolean defaultValue) {
        Map<String, Object> policy = getPolicy();
        if (policy != null) {
            Object object = policy.get(key);
            try {
                if (object instanceof Boolean) {
                    defaultValue = (Boolean) object;
                } else if (object == null) {
                    throw new IllegalArgumentException("null object for ");
                } else {
                    throw new InvalidParameterException("wrong type for ");
                }
            } catch (IllegalArgumentException e) {
                String message = e.getMessage();
                if (message != null) {
                    key = message + key;
                }
                AppLog.logInfo(PolicyReader.class, "libgcs", key);
            }
        }
        return defaultValue;
    }
}
