/*
 * Maps a content-type header value to one of three body formats by matching each constant's MIME
 * string as a substring.
 */
package http.message;

public enum ContentType {
    JSON("application/json"),
    IMAGE("image/png"),
    UNKNOWN("unknown");


    private final String mimeType;

    ContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    public static ContentType fromMimeType(String headerValue) {
        if(headerValue == null) {
            return UNKNOWN;
        }
        ContentType[] allValues = ContentType.values();
        // The bound 3 equals the three declared constants. JSON is tried first, so any header
        // containing application/json returns JSON.
        for(int i = 0; i < 3; i++) {
            ContentType type = allValues[i];
            if(headerValue.contains(type.mimeType)) {
                //we use contains because content type header could look like application/json; charset=UTF-8 for example
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getMimeType() {
        return mimeType;
    }
}
