/*
 * Holds a tag's kind number and selected flag, stores both in a Parcel as two ints, and can ask
 * the text view that shows the tag to redraw it. refreshTagSpans walks from the owner to its chip
 * renderer, and from there to the tag text view behind the renderer's listener. Each span in that
 * view drawn by that renderer is then either redrawn in place, when its text still matches, or
 * removed and inserted again. Last, the view's collection listener is told the renderer changed.
 * The Parcel constructor reads the fields in the order writeToParcel writes them.
 */
package com.garrobex.tasksnotes.ui.tags;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpanWatcher;

import app.tags.TagChipRenderer;
import app.tags.TagCollectionListener;
import app.tags.TagImageSpan2;

public class BaseTagData implements Parcelable {

	/**
	 * Defaults to 1 and is the first int written to a Parcel.
	 */
	public int kind = 1;

    public interface TagHost {}

	public boolean selected = false;

	/**
	 * refreshTagSpans casts this to TagChipRenderer.ChipHost without a check, so any non-null
	 * owner must implement that interface.
	 */
	public TagHost owner = null;

	public BaseTagData() {
		// nothing to do
	}

    public void refreshTagSpans() {
        // See if we have a renderer from which we can notify spans to refresh
        TagHost owner = this.owner;
        if (owner != null) {
            // The renderer's listener is likewise cast to TagTextView.ChipRenderListener.
            TagChipRenderer tagRenderer = ((TagChipRenderer.ChipHost) owner).getTagChipRenderer();
            if (tagRenderer.renderListener != null) {
                TagTextView tagView = ((TagTextView.ChipRenderListener) tagRenderer.renderListener).getTagTextView();
                // The avatar is kept only when the renderer's tag is a BaseTagData with selected
                // true; any other object, including null, clears it.
                Object data = tagRenderer.tag;
                // Drop the kept avatar unless the tag is shown as selected
                if (!(data instanceof BaseTagData && ((BaseTagData) data).selected)) {
                    tagRenderer.avatar = null;
                }
                Editable text = tagView.getText();
                for (TagImageSpan2 span : tagView.getUnsortedTagSpans()) {
                    // This is an identity check, so only spans built from this exact renderer are
                    // touched.
                    if (span.bitmapSource == tagRenderer) {
                        int spanStart = text.getSpanStart(span);
                        int spanEnd = text.getSpanEnd(span);
                        // A match means the visible text is still the display text with the
                        // tokenizer's terminator added, so the span can be redrawn in place.
                        if (text.subSequence(spanStart, spanEnd).toString()
                                .equals(tagView.tokenizer.terminateToken(tagRenderer.getDisplayText()).toString())) {
                            // Same text: only redraw the span
                            span.drawable = span.bitmapSource.createDrawable();
                            // Reporting the span as changed at the same start and end makes text
                            // watchers and layouts pick up the new drawable.
                            SpanWatcher[] watchers = text.getSpans(spanStart, spanEnd, SpanWatcher.class);
                            for (SpanWatcher watcher : watchers) {
                                watcher.onSpanChanged(text, span, spanStart, spanEnd, spanStart, spanEnd);
                            }
                            tagView.postInvalidate();
                        } else {
                            // Text changed: replace the tag without notifying the text watcher
                            int start = tagView.getText().getSpanStart(span);
                            // The text watcher is detached only around removeTagText, but the
                            // suppress flag stays set through insertTag and is cleared after it.
                            tagView.suppressTextChanges = true;
                            tagView.removeTextChangedListener(tagView.textWatcher);
                            tagView.removeTagText(span);
                            tagView.addTextChangedListener(tagView.textWatcher);
                            tagView.getText().removeSpan(span);
                            tagView.insertTag(span.bitmapSource.tag, start, true);
                            tagView.suppressTextChanges = false;
                        }
                    }
                }
                // This runs once per refresh, after all spans, even when no span matched.
                TagCollectionListener<TagChipRenderer> collectionListener = tagView.tagCollectionListener;
                if (collectionListener != null) {
                    collectionListener.onItemChanged(tagRenderer);
                }
            }
        }
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is kind, then selected as 1 or 0; the Parcel constructor reads in the same order.
		dest.writeInt(kind);
		if (selected) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}
	}

	public BaseTagData(Parcel source) {
		kind = source.readInt();
		// selected starts false and owner is still null here, so refreshTagSpans does nothing and
		// the result is selected equals the stored int being 1.
		if (source.readInt() == 1) {
			if (!selected) {
				selected = true;
				refreshTagSpans();
			}
		} else {
			if (selected) {
				selected = false;
				refreshTagSpans();
			}
		}
	}

    public static final Parcelable.Creator<BaseTagData> CREATOR = new Parcelable.Creator() {
        @Override
        public BaseTagData createFromParcel(Parcel source) {
            return new BaseTagData(source);
        }

        @Override
        public BaseTagData[] newArray(int size) {
            return new BaseTagData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null here.
     */
    public CharSequence getTagText() {
        return null;
    }
}
