package app.common.mime.util;

import java.util.HashMap;
import java.util.Map;

/**
 * File extensions by lowercase MIME type, for naming uploaded inline images that have none.
 */
public final class MimeExtensions {
    public static final Map<String, String> extensionsByMimeType = new HashMap<>();

    static {
        extensionsByMimeType.put("image/jpeg", "jpeg");
        extensionsByMimeType.put("image/png", "png");
        extensionsByMimeType.put("image/gif", "gif");
        extensionsByMimeType.put("image/bmp", "bmp");
        extensionsByMimeType.put("image/webp", "webp");
        extensionsByMimeType.put("image/heic", "heic");
        extensionsByMimeType.put("image/heif", "heif");
    }
}
