/*
 * Turns a content URI into attachment data: a display name, an ImageType matched
 * case-insensitively from the MIME type, and the full content read into memory. getResizeResult
 * uses the same MIME matching plus the byte count to classify the resize outcome. Read failures
 * become empty byte arrays and metadata failures become a generated file name.
 */
package app.attachment4;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import app.gcs2.AppLog;

import com.solmetro.gd.file.FileInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AttachmentFiles {
    public static final AttachmentFiles INSTANCE = new AttachmentFiles();

    /**
     * Falls back to defaultFileName when the cursor is null, has no rows or holds a null name, and
     * also when the query throws. Try-with-resources closes the cursor in every case.
     */
    public static final String getDisplayName(ContentResolver contentResolver, Uri uri) {
        try (Cursor cursor = contentResolver.query(uri, new String[]{"_display_name"}, null, null, null)) {
            if (cursor != null) {
                String name = cursor.moveToFirst()
                        ? cursor.getString(cursor.getColumnIndex("_display_name"))
                        : defaultFileName();
                if (name != null) {
                    return name;
                }
            }
            return defaultFileName();
        } catch (Exception e) {
            AppLog.logInfoWithThrowable(INSTANCE, "sync-attachments", "Problem during meta data extraction", e);
            return defaultFileName();
        }
    }

    /**
     * Each call reads the clock, so two calls in the same millisecond return the same name. For
     * example, a clock value of 12345 gives photo_12345.jpg.
     */
    public static final String defaultFileName() {
        return new StringBuilder("photo_").append(System.currentTimeMillis()).append(".jpg").toString();
    }

    public static final AttachmentData buildAttachmentData(ContentResolver contentResolver, Uri uri) {
        String name = getDisplayName(contentResolver, uri);
        String type1 = contentResolver.getType(uri);

        // A null MIME type becomes the empty string, which equals no ImageType content type, so
        // the scan below ends with EMPTY.
        if (type1 == null) {
            type1 = "";
        }

        String type = type1;
        ImageType[] contentValues = ImageType.values();
        int contentByte = 0;
        int typeCount = contentValues.length;
        ImageType imageType;
        do {
            if (contentByte >= typeCount) {
                imageType = null;
                break;
            }
            ImageType image = contentValues[contentByte];

            if (type.equalsIgnoreCase(image.getContentType())) {
                imageType = image;
                break;
            }
            ++contentByte;
        } while (true);

        if (imageType == null) {
            imageType = ImageType.EMPTY;
        }

        byte[] contentByte1;
        // A failed open, including a missing file, is caught as IOException and gives an empty
        // array, so the attachment is still built.
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            contentByte1 = (inputStream != null) ? readFully(inputStream) : new byte[0];
        } catch (IOException ignore) {
            contentByte1 = new byte[0];
        }

        return new AttachmentData(name, imageType, contentByte1);
    }

    /**
     * Reads the whole content only to count its bytes, through the resolver when one is given and
     * otherwise from the URI's path. A null imageType is derived from the MIME type and falls back
     * to EMPTY.
     */
    public static final ResizeResult getResizeResult(ContentResolver contentResolver, Uri uri, int allowedSize, ImageType imageType) {
        int fileSize = 0;
        byte[] contentByte;

        if (contentResolver != null) {
            try (InputStream imageOutputStream = contentResolver.openInputStream(uri)) {
                contentByte = (imageOutputStream != null) ? readFully(imageOutputStream) : new byte[0];
            } catch (IOException ignore) {
                contentByte = new byte[0];
            }
            fileSize = contentByte.length;
        } else {
            fileSize = readFileBytes(uri).length;
        }

        if (imageType == null) {
            if (contentResolver != null) {
                String type = contentResolver.getType(uri);
                if (type == null) {
                    type = "";
                }

                ImageType[] types = ImageType.values();
                int index = 0;

                int typeCount = types.length;
                ImageType image;

                do {
                    if (index >= typeCount) {
                        image = null;
                        break;
                    }

                    image = types[index];

                    if (type.equalsIgnoreCase(image.getContentType())) {
                        break;
                    }

                    ++index;
                } while (true);

                imageType = image;
                if (image == null) {
                    imageType = ImageType.EMPTY;
                }
            } else {
                imageType = ImageType.EMPTY;
            }
        }

        boolean resizeNotSupported = false;

        // The limit is 80% of allowedSize: an allowedSize of 10,000,000 gives 8,000,000.0, and an
        // allowedSize of 0 makes every non-empty file exceed it.
        double fileEstimatedSize = allowedSize * .8;
        if (fileSize > fileEstimatedSize) {
            if (ImageType.getResizeNotSupportedTypes().contains(imageType)) {
                resizeNotSupported = true;
            }
        }

        // A non-resizable type gives RESIZE_NOT_SUPPORTED when over the limit and NONE otherwise.
        // A resizable type gives NOT_PERMITTED when over the limit, TOO_LARGE when over 1,048,576
        // bytes, and NONE otherwise. With a limit of 8,000,000, a 9,000,000-byte GIF is
        // RESIZE_NOT_SUPPORTED, a 9,000,000-byte JPEG is NOT_PERMITTED and a 2,000,000-byte JPEG
        // is TOO_LARGE.
        return resizeNotSupported ? ResizeResult.RESIZE_NOT_SUPPORTED : (ImageType.getResizeNotSupportedTypes().contains(imageType) ? ResizeResult.NONE : ((fileSize > fileEstimatedSize) ? ResizeResult.NOT_PERMITTED : ((fileSize > 1048576) ? ResizeResult.TOO_LARGE : ResizeResult.NONE)));
    }

    /**
     * Any IOException gives an empty array, so callers cannot tell an unreadable file from an
     * empty one.
     */
    public static final byte[] readFileBytes(Uri uri) {
        byte[] contentByte;

        try (InputStream files = new FileInputStream(uri.getPath())) {
            contentByte = readFully(files);
        } catch (IOException ignore) {
            contentByte = new byte[0];
        }

        return contentByte;
    }

    // Reads the rest of the stream into memory; the stream is left open.
    private static byte[] readFully(InputStream stream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, stream.available()));
        byte[] chunk = new byte[8192];
        int read;
        while ((read = stream.read(chunk)) >= 0) {
            buffer.write(chunk, 0, read);
        }
        return buffer.toByteArray();
    }
}
