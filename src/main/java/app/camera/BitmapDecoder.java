/*
 * Decodes image bytes into a Bitmap downscaled by a power of two chosen from free heap, then
 * rotates it by the degrees UiEndTask reads from the bytes. If no bitmap results after an
 * OutOfMemoryError or IOException, it decodes again without rotation.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import app.gcs2.AppLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("WeakerAccess")
public class BitmapDecoder {
  public static Bitmap decodeBitmap(byte[] bytes) {
    // Heap the VM can still use: the room it may still grow into (max minus total) plus what is
    // free inside the current heap.
    long runtimeMemory = Runtime.getRuntime().maxMemory() -
        Runtime.getRuntime().totalMemory() +
        Runtime.getRuntime().freeMemory();
    BitmapFactory.Options options = new BitmapFactory.Options();
    // If memory is low, we rely on inSampleSize to downscale.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    int inSampleSize = 2; // Decoding the actual bitmap with inSampleSize to prevent OOM.
    // Heuristically estimate the bitmap size. 4 bytes per pixel, factor of 2 to account for extra
    // copies.
    long estimatedBitmapMemory = options.outHeight * options.outWidth * 4 * 2L;
    // Each doubling of the sample size quarters the estimate, until 5,000,000 bytes would remain
    // or the factor reaches 8. Example: with 20,000,000 free and a 4000x3000 image estimated at
    // 96,000,000, the factor goes to 4 (estimate 24,000,000, still too much), then to 8, where the
    // loop stops.
    while (runtimeMemory - estimatedBitmapMemory < 5000000 && inSampleSize < 8) {
      inSampleSize *= 2;
      // Approximately 1/sampleSize * 1/sampleSize of the current estimate.
      estimatedBitmapMemory /= 4;
    }
    // RGB_565 uses 2 bytes per pixel, half of the 4 that the estimate assumes.
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    options.inJustDecodeBounds = false;
    options.inSampleSize = inSampleSize;
    System.gc();

    Bitmap bitmap = null;
    InputStream inputStream = null;
    try {
      inputStream = new ByteArrayInputStream(bytes);
      // Reading the rotation consumes this stream, so it is closed and a fresh stream over the
      // same bytes is used for decoding.
      int attachedRotation = UiEndTask.getRotationDegrees(inputStream, -1L);
      inputStream.close();
      inputStream = new ByteArrayInputStream(bytes);

      Bitmap decoded = BitmapFactory.decodeStream(inputStream, null, options);
      // An undecodable image leaves this method as UnsupportedOperationException, because only
      // OutOfMemoryError and IOException are caught below.
      if (decoded == null && !options.inJustDecodeBounds) {
        AppLog.logVerbose(BitmapDecoder.class, "ImageUtils#decodeStream(InputStream, Rect, Options): "
            + "Image bytes cannot be decoded into a Bitmap");
        throw new UnsupportedOperationException(
            "Image bytes cannot be decoded into a Bitmap.");
      }
      if (decoded != null && attachedRotation != 0) {
        Matrix matrix = new Matrix();
        matrix.postRotate(attachedRotation);
        bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(),
            matrix, true);
      } else {
        bitmap = decoded;
      }
    } catch (OutOfMemoryError oom) {
      AppLog.logInfo(BitmapDecoder.class, "ImageUtils#decodeStream(InputStream, Rect, Options) threw an OOME " + oom);
    } catch (IOException ex) {
      AppLog.logInfo(BitmapDecoder.class, "ImageUtils#decodeStream(InputStream, Rect, Options) threw an IOE " + ex);
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // Ignore
        }
      }
    }
    if (bitmap == null) {
      // Fail safe: if we can't decode with proper rotation, decode without.
      AppLog.logError(BitmapDecoder.class, "Unable to decode bitmap with proper rotation. Proceed without rotation.");
      // Uses the same sample size and config as above, and the result can still be null.
      bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
    return bitmap;
  }
}
