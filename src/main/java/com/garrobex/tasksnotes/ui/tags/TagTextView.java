package com.garrobex.tasksnotes.ui.tags;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;

import app.tags.TagChipRenderer;
import app.tags.TagCollectionListener;
import app.tags.TagImageSpan2;

/**
 * A comma-separated tag input that draws each finished tag as a chip: the tag's text stays in the
 * editable, covered by a TagImageSpan2 that its TagChipRenderer draws.
 */
public class TagTextView extends MultiAutoCompleteTextView {

	/** Told of the input's tag changes. */
	public interface TagListener {
	}

	/** A chip renderer's listener that knows the view the chip is drawn in. */
	public interface ChipRenderListener {
		TagTextView getTagTextView();
	}

	public final Tokenizer tokenizer = new CommaTokenizer();
	public final InputMethodManager inputMethodManager;
	public boolean showKeyboardOnDismiss;
	public PopupWindow activePopup;
	public boolean suppressTextChanges;
	public TextWatcher textWatcher;
	public TagCollectionListener<TagChipRenderer> tagCollectionListener;

	public TagTextView(Context context) {
		super(context);
		setTokenizer(tokenizer);
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/** The widest a chip may be drawn: the text area's width. */
	public int getMaximumTagRenderWidth() {
		return getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
	}

	/** The chips in the text, in no particular order. */
	public TagImageSpan2[] getUnsortedTagSpans() {
		Editable text = getText();
		return text.getSpans(0, text.length(), TagImageSpan2.class);
	}

	/** The tag still being typed: the text after the last finished tag. */
	public CharSequence getComposingText() {
		Editable text = getText();
		int end = text.length();
		return text.subSequence(tokenizer.findTokenStart(text, end), end);
	}

	/** Removes the text under the chip, leaving the span to the caller. */
	public void removeTagText(TagImageSpan2 span) {
		Editable text = getText();
		int start = text.getSpanStart(span);
		int end = text.getSpanEnd(span);
		if (start >= 0 && end >= start) {
			text.delete(start, end);
		}
	}

	/** Inserts the renderer's tag at the position as a chip; the collection listener is told if notify. */
	public void insertTag(Object data, int start, boolean notify) {
		TagChipRenderer renderer = new TagChipRenderer();
		renderer.bind(getContext(), data, getPaint(), getMaximumTagRenderWidth(), null);
		CharSequence token = tokenizer.terminateToken(renderer.getDisplayText());
		getText().insert(start, token);
		getText().setSpan(new TagImageSpan2(renderer), start, start + token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (notify && tagCollectionListener != null) {
			tagCollectionListener.onItemAdded(renderer);
		}
	}
}
