package app.tags;

import com.garrobex.tasksnotes.ui.tags.TagTextView;

/** Tag data listener bound to a tag view. */
public final class TagSpanListenerAdapter implements TagChipRenderer.TagDataListener {
  /**
   * The tag view this listener is bound to.
   */
  public final TagTextView tagView;

  public TagSpanListenerAdapter(final TagTextView tagView) {
    this.tagView = tagView;
  }
}
