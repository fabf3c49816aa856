/*
 * Turns a JPEG's EXIF orientation tag into the clockwise rotation in degrees needed to show it
 * upright.
 */
package app.camera;

import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/** Reads the rotation that a JPEG's EXIF orientation asks for. */
public final class UiEndTask {
  /**
   * Only the three rotate cases map to a non-zero angle. A missing tag (read as
   * ORIENTATION_NORMAL) and the mirrored orientations all give 0.
   */
  public static int getRotationDegrees(InputStream inputStream, long length) throws IOException {
    switch (new ExifInterface(inputStream).getAttributeInt(
        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        return 90;
      case ExifInterface.ORIENTATION_ROTATE_180:
        return 180;
      case ExifInterface.ORIENTATION_ROTATE_270:
        return 270;
      default:
        return 0;
    }
  }
}
