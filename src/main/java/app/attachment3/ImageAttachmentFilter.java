package app.attachment3;

import com.garrobex.attachment.AttachmentEntity;

import app.util.i_2;

import java.util.HashSet;
import java.util.Set;

/**
 * Filters image attachments; inline attachments are always accepted.
 */
public final class ImageAttachmentFilter extends AttachmentFilter {
  @Override
  public Set<String> getMimeTypes() {
    return imageMimeTypes;
  }

  @Override
  public boolean accepts(AttachmentEntity attachment) {
    i_2.d(attachment, "attachment");
    // Inline attachments pass without any type or filename check.
    boolean res = attachment.inline;
    if (!res) {
      res = matchesMimeType(attachment.contentType);
      if (!res) {
        // could not match mime type, use file name to match file type
        String name = attachment.name;
        i_2.c(name, "attachment.name");
        res = matchesFilename(name);
      }
    }
    return res;
  }

  public final HashSet<String> imageMimeTypes =
      (HashSet<String>) IMAGE_MIME_TYPES.getValue();
  /**
   * One set shared by all instances through getValue and built by ImageMimeTypesInitializer.
   */
  public static final i.b_2 IMAGE_MIME_TYPES =
      b.d.a.a.b.n.b_2.K0(ImageMimeTypesInitializer.INSTANCE);
}
