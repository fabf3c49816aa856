/*
 * Serves ringtone assets under the "notification" path, accepting only URIs with exactly that
 * folder and one file name, and reports "audio/ogg" as the fallback MIME type for .ogg files.
 */
package com.garrobex.notifications;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.garrobex.contentproviders.AssetContentProvider;

import java.net.URISyntaxException;
import java.util.List;

/**
 * The content provider that provides access to the ringtone files.
 */
public class RingtoneContentProvider extends AssetContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.garrobex.tasks.notificationsContentProvider/notification");

    @Override
    public String getBasePath(Uri uri) throws URISyntaxException {
        List<String> pathSegments = uri.getPathSegments();
        // For example, /notification/bell.ogg gives the segments ["notification", "bell.ogg"] and
        // is accepted, while /notification/a/bell.ogg or /other/bell.ogg throws.
        if (pathSegments.size() == 2 && "notification".equals(pathSegments.get(0))) {
            return "notification";
        }
        throw new URISyntaxException(uri.toString(), "unsupported ringtone uri=" + uri);
    }

    @Override
    public String getFallbackMimeType(Uri uri) {
        // The extension comes from the last segment, so "bell.ogg" gives "ogg"; any other
        // extension, or none, gives a null fallback.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.getLastPathSegment());
        // only support ogg files
        return "ogg".equals(fileExtension) ? "audio/ogg" : null;
    }
}
