/*
 * Decides whether an attachment belongs to a category by comparing MIME types against the set a
 * subclass returns from getMimeTypes. HtmlAttachmentFilter and ImageAttachmentFilter implement
 * accepts by first checking the declared content type with matchesMimeType. If that fails, they
 * fall back to matchesFilename, which turns the file extension into a MIME type through Android's
 * MimeTypeMap and then runs the same set lookup.
 */
package app.attachment3;

import android.webkit.MimeTypeMap;

import com.garrobex.attachment.AttachmentEntity;

import java.util.Locale;
import java.util.Set;

/** Accepts the appropriate attachments. */
public abstract class AttachmentFilter {

  /** @return true if the given attachment is accepted. */
  public abstract boolean accepts(AttachmentEntity attachment);

  /**
   * Lowercase MIME types this filter accepts; matchesMimeType compares its input against them
   * exactly.
   */
  public abstract Set<String> getMimeTypes();

  /**
   * Returns false for null; otherwise lowercases with Locale.US so locale-specific case rules
   * cannot alter letters, and requires an exact set member, so 'text/html; charset=utf-8' does not
   * match 'text/html'.
   */
  public final boolean matchesMimeType(String mimeType) {
    boolean res = false;
    if (mimeType != null) {
      Set<String> mimeTypes = getMimeTypes();
      Locale rootLocale = Locale.US;
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rootLocale, "Locale.US");
      String lowerMimeType = mimeType.toLowerCase(rootLocale);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerMimeType, "(this as java.lang.String).toLowerCase(locale)");
      res = mimeTypes.contains(lowerMimeType);
    }

    return res;
  }

  /**
   * The name must be non-null or the check throws. Example: 'Report.HTML' gives extension 'HTML',
   * lowered to 'html', mapped to 'text/html'; a name without an extension, or with one MimeTypeMap
   * does not know, yields a null type and so false.
   */
  public final boolean matchesFilename(String filename) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(filename, "filename");
    boolean res = false;

    String sanitized = org.apache.commons.io.FilenameUtils.getExtension(filename);
    if (sanitized != null) {
      String extension = sanitized;

      Locale rootLocale = Locale.US;
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rootLocale, "Locale.US");
      String lowerExtension = extension.toLowerCase(rootLocale);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerExtension, "(this as java.lang.String).toLowerCase(locale)");

      // look the extension up in the app's own extension to mime type table
      String ext = lowerExtension;
      String mimeTypeFromExtension;
      if (ext.length() == 0) {
        mimeTypeFromExtension = null;
      } else {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rootLocale, "Locale.US");
        String key = ext.toLowerCase(rootLocale);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(key, "(this as java.lang.String).toLowerCase(locale)");
        mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(key);
      }

      res = matchesMimeType(mimeTypeFromExtension);
    }

    return res;
  }
}
