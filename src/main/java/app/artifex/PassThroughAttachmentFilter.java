package app.artifex;

import app.attachment3.AttachmentFilter;

import com.garrobex.attachment.AttachmentEntity;

import java.util.Collections;
import java.util.Set;

/**
 * Accepts every attachment: documents go to the viewer, which reports what it can't open.
 */
public final class PassThroughAttachmentFilter extends AttachmentFilter {
  @Override
  public Set<String> getMimeTypes() {
    return Collections.emptySet();
  }

  @Override
  public boolean accepts(AttachmentEntity attachment) {
    return true;
  }
}
