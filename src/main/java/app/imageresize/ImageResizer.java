package app.imageresize;

import android.graphics.Bitmap;

import app.camera.BitmapDecoder;
import app.gcs2.AppLog;

import java.io.ByteArrayOutputStream;

public final class ImageResizer {

    public static final ImageResizer INSTANCE = new ImageResizer();
    public static final String logTag = INSTANCE.getClass().getSimpleName();

    /**
     * Resize byte array to desired size
     *
     * @param data        Bytes of original image
     * @param maxByteSize Max byte size of resized image in bytes
     * @param format      Compress format
     * @return Bytes of resized image
     */
    public final byte[] resize(byte[] data, int maxByteSize, Bitmap.CompressFormat format) {
        AppLog.logErrorMessage(this, logTag, "Resize byte array with size " + data.length + " to max size " + maxByteSize);
        // Data already within the limit, or with a null format, is returned as the same array, not
        // a copy.
        if (format != null && data.length > maxByteSize) {
            Bitmap bitmap = BitmapDecoder.decodeBitmap(data);

            byte[] bytes = new byte[0];
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                Throwable failure = null;
                try {
                    bitmap.compress(format, 99, outputStream);
                    bytes = outputStream.toByteArray();
                } catch (Throwable e) {
                    failure = e;
                    throw e;
                } finally {
                    outputStream.close();
                }
            } catch (Throwable e) {
                // a failed compression fails the resize, so no empty image is saved
                throw new IllegalStateException("Image compression failed", e);
            }

            // Recycled before any recursive call, so only one decoded bitmap is held at a time.
            bitmap.recycle();

            // Output still over the limit is recompressed from the already-compressed bytes,
            // repeating until it fits.
            if (bytes.length > maxByteSize) {
                bytes = this.resize(bytes, maxByteSize, format);
            } else {
                AppLog.logErrorMessage(this, logTag, "Resize byte array to size " + bytes.length);
            }

            return bytes;
        } else {
            return data;
        }
    }
}
