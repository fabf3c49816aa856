package app.attachment3;

import app.core.mime.MimeTypeTable;

import com.garrobex.attachment.AttachmentEntity;

import java.util.Locale;
import java.util.Set;

/** Accepts the appropriate attachments. */
public abstract class AttachmentFilter {

  /** @return true if the given attachment is accepted. */
  public abstract boolean accepts(AttachmentEntity attachment);

  public abstract Set<String> getMimeTypes();

  /**
   * A null type never matches. The input is lowercased with Locale.US so locale case rules can't
   * change it. Subclass sets must hold lowercase entries, because only the input is lowercased.
   */
  public final boolean matchesMimeType(String mimeType) {
    boolean res = false;
    if (mimeType != null) {
      Set<String> mimeTypes = getMimeTypes();
      Locale rootLocale = Locale.US;
      i.k.b.i_2.c(rootLocale, "Locale.US");
      String lowerMimeType = mimeType.toLowerCase(rootLocale);
      i.k.b.i_2.c(lowerMimeType, "(this as java.lang.String).toLowerCase(locale)");
      res = mimeTypes.contains(lowerMimeType);
    }

    return res;
  }

  /**
   * An empty extension, or one missing from MimeTypeTable, gives a null MIME type, which never
   * matches. Otherwise the mapped type is checked like a content type.
   */
  public final boolean matchesFilename(String filename) {
    i.k.b.i_2.d(filename, "filename");
    boolean res = false;

    String sanitized = l.a.a.a.b_2.a(filename);
    if (sanitized != null) {
      String extension = sanitized;

      Locale rootLocale = Locale.US;
      i.k.b.i_2.c(rootLocale, "Locale.US");
      String lowerExtension = extension.toLowerCase(rootLocale);
      i.k.b.i_2.c(lowerExtension, "(this as java.lang.String).toLowerCase(locale)");

      // look the extension up in the app's own extension to mime type table
      String ext = lowerExtension;
      String mimeTypeFromExtension;
      // An empty extension skips the table lookup and counts as no match.
      if (ext.length() == 0) {
        mimeTypeFromExtension = null;
      } else {
        i.k.b.i_2.c(rootLocale, "Locale.US");
        String key = ext.toLowerCase(rootLocale);
        i.k.b.i_2.c(key, "(this as java.lang.String).toLowerCase(locale)");
        mimeTypeFromExtension = MimeTypeTable.extensionToMimeType.get(key);
      }

      res = matchesMimeType(mimeTypeFromExtension);
    }

    return res;
  }
}
