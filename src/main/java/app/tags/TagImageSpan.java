/*
 * Wraps a tag's drawable in an ImageSpan, using the base class's default alignment.
 */
package app.tags;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Image span for tags.
 */
public final class TagImageSpan extends ImageSpan {
  public static final int DEFAULT_ALIGNMENT = 0;

  public TagImageSpan(final Drawable b) {
    super(b);
  }
}
