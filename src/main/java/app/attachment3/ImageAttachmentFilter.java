/*
 * Accepts inline attachments unconditionally, and other attachments whose content type or file
 * extension maps to one of the image MIME types built by ImageMimeTypesInitializer.
 */
package app.attachment3;

import com.garrobex.attachment.AttachmentEntity;

import kotlin.jvm.internal.Intrinsics;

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
    Intrinsics.checkNotNullParameter(attachment, "attachment");
    // Inline wins: the type and name checks are skipped, so an inline attachment with a null name
    // never reaches the name check.
    boolean res = attachment.inline;
    if (!res) {
      res = matchesMimeType(attachment.contentType);
      if (!res) {
        // could not match mime type, use file name to match file type
        String name = attachment.name;
        Intrinsics.checkNotNullExpressionValue(name, "attachment.name");
        res = matchesFilename(name);
      }
    }
    return res;
  }

  public final HashSet<String> imageMimeTypes =
      (HashSet<String>) IMAGE_MIME_TYPES.getValue();
  /**
   * The set is built once on first access, and that same set is then shared by every filter
   * instance.
   */
  public static final kotlin.Lazy IMAGE_MIME_TYPES =
      kotlin.LazyKt.lazy(ImageMimeTypesInitializer.INSTANCE);
}
