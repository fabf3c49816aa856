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
    i.k.b.i_2.d(attachment, "attachment");
    // Only the exact type text/html matches; a null content type falls back to the filename check.
    boolean res = matchesMimeType(attachment.contentType);
    if (!res) {
      // could not match mime type, use file name to match file type
      String name = attachment.name;
      i.k.b.i_2.c(name, "attachment.name");
      res = matchesFilename(name);
    }
    
    return res;
  }

  /**
   * Built per instance, and getMimeTypes returns this same set rather than a copy.
   */
  public final HashSet<String> htmlMimeTypes =
      i.i.d_2.d(new String[]{"text/html"});
}
