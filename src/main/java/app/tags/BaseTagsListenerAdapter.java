package app.tags;

import com.garrobex.tasksnotes.ui.tags.BaseTags;
import com.garrobex.tasksnotes.ui.tags.TagTextView;

/** Tag view listener bound to a {@link BaseTags}. */
public class BaseTagsListenerAdapter implements TagTextView.TagListener {
  /**
   * The BaseTags instance this listener is bound to.
   */
  public final BaseTags tags;

  public BaseTagsListenerAdapter(final BaseTags tags) {
    this.tags = tags;
  }
}
