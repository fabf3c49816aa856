/*
 * Accepts attachments whose content type is text/html, or, when the type is missing or different,
 * whose file name extension maps to text/html; a null name throws only when the content type did
 * not match.
 */
package app.attachment3;

import com.garrobex.attachment.AttachmentEntity;

import java.util.HashSet;
import java.util.Set;

/**
 * Filters html attachments.
 */
public final class HtmlAttachmentFilter extends AttachmentFilter {
  @Override
  public Set<String> getMimeTypes() {
    return htmlMimeTypes;
  }

  @Override
  public boolean accepts(AttachmentEntity attachment) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(attachment, "attachment");
    boolean res = matchesMimeType(attachment.contentType);
    if (!res) {
      // could not match mime type, use file name to match file type
      String name = attachment.name;
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "attachment.name");
      res = matchesFilename(name);
    }
    
    return res;
  }

  /**
   * Single-entry set, built per instance, that getMimeTypes hands to the shared matching logic.
   */
  public final HashSet<String> htmlMimeTypes =
      kotlin.collections.SetsKt.hashSetOf(new String[]{"text/html"});
}
