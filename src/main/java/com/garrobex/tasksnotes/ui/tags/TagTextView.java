package com.garrobex.tasksnotes.ui.tags;

import android.content.Context;
import android.text.InputFilter;
import android.view.inputmethod.InputMethodManager;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;

import app.tags.AdapterDismissListener;
import app.tags.CharacterLimitFilter;
import app.tags.TagCommitFilter;

/**
 * A comma-separated tag input: text typed before the end goes to the end, a tag is at most 255
 * characters, and the tag adapter is told when the suggestions close.
 */
public class TagTextView extends MultiAutoCompleteTextView {
	public boolean showKeyboardOnDismiss;
	public PopupWindow activePopup;
	public final InputMethodManager inputMethodManager;

	public interface TagListener {
	}

	public TagTextView(Context context) {
		super(context);
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		setTokenizer(new CommaTokenizer());
		setFilters(new InputFilter[]{new TagCommitFilter(this), new CharacterLimitFilter(this)});
		setOnDismissListener(new AdapterDismissListener(this));
	}

	/** The tag still being typed: the text after the last comma. */
	public CharSequence getComposingText() {
		String text = getText().toString();
		return text.substring(text.lastIndexOf(',') + 1).trim();
	}
}
