package app.sync4;

import android.graphics.BitmapFactory;

import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import app.io.FileStorage;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Determines the MIME type of {@code file} without relying on filename extensions.
 */
public final class MimeTypeResolver implements FileMimeTypeResolver {

    @Override
    public String getMimeType(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        String result = null;
        try (InputStream stream = ServiceLocator.get(FileStorage.class).openInputStream(file)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding reads just the image header, so no pixel memory is allocated.
            // outMimeType is filled in from that header alone.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            // This stays null when the content is not an image the decoder recognises.
            result = options.outMimeType;
        } catch (IOException e) {
            String msg = "Can't resolve mime type of " + AppLog.describe(file.getName()) + " file.";
            AppLog.logVerboseMessage(MimeTypeResolver.class, "gp-utils", msg);
            // A failure while opening, reading or closing the stream yields no type
            return null;
        }
        return result;
    }
}
