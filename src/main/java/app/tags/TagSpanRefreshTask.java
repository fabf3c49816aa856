package app.tags;

import android.text.Editable;
import android.text.SpanWatcher;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.garrobex.tasksnotes.ui.tags.TagTextView;

/**
 * Re-renders tag spans for the current maximum tag width and refreshes suggestions.
 */
public final class TagSpanRefreshTask implements Runnable {
  // The tag view to refresh.
  public final TagTextView tagView;

  // Creates a new {@code TagSpanRefreshTask} with the given tag view.
  public TagSpanRefreshTask(final TagTextView tagView) {
    this.tagView = tagView;
  }

  @Override
  public void run() {
    // Only once the view has a width.
    if (tagView.getWidth() > 0) {
      final Editable text = tagView.getText();
      final int maxWidth = tagView.getMaximumTagRenderWidth();
      final TagImageSpan2[] spans = tagView.getUnsortedTagSpans();

      boolean redraw = false;
      for(final TagImageSpan2 span : spans) {
        boolean refresh = false;
        final TagChipRenderer bitmapSource = span.bitmapSource;
        // Spans already rendered for this width are skipped.
        if(maxWidth != bitmapSource.maxWidth) {
          bitmapSource.maxWidth = maxWidth;
          // Re-render if the text was cut before, since more room may now fit it, or if the full
          // chip is now wider than the limit.
          refresh = bitmapSource.truncated || maxWidth < bitmapSource.textWidth;
        }
        if(refresh) {
          span.drawable = bitmapSource.createDrawable();
          redraw = true;
        }
        // Notify the span watchers of the re-rendered span.
        if (refresh) {
          final int start = text.getSpanStart(span);
          final int end = text.getSpanEnd(span);
          // Watchers over the span's own range are told the image changed while its start and end
          // stay the same.
          final SpanWatcher[] spanWatchers = text.getSpans(start, end, SpanWatcher.class);
          for(final SpanWatcher spanWatcher : spanWatchers) {
            spanWatcher.onSpanChanged(text, span, start, end, start, end);
          }
        }
      }
      // Detached views are not invalidated.
      if(redraw && tagView.isAttachedToWindow()) {
        // Invalidate so the updated tag images are drawn.
        tagView.postInvalidate();
      }
    }
    // Show the suggestions for the composing text (if any).
    final CharSequence composingText = tagView.getComposingText();
    // Runs even when the view has no width yet. Blank or whitespace-only composing text starts no
    // filtering.
    if(composingText != null && !composingText.toString().trim().equals("")) {
      // A non-null adapter must implement Filterable, or the cast throws.
      final ListAdapter adapter = tagView.getAdapter();
      if (adapter != null) {
        ((Filterable) adapter).getFilter().filter(composingText, tagView);
      }
    }
  }
}
