/*
 * Lays out an icon beside one TagInput and reads tags from the input's plain text. Only text up to
 * the last comma counts as finished tags. TagInput.addTag appends a tag with its terminator and
 * tells the listener, so the value getters see it at once.
 */
package com.garrobex.tasksnotes.ui.tags;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.tags.TagCollectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An icon and a comma-separated tag input with completions. The text after the last comma is the
 * tag still being typed.
 */
public class TasksNotesTags extends BaseTags {
	public final ImageView iconView;
	public final TagInput tagInput;
	public TagCollectionListener<String> listener;

	public TasksNotesTags(Context context, AttributeSet attrs) {
		super(context, attrs);
		iconView = new ImageView(context);
		tagInput = new TagInput(context);
		// Setting tagView lets BaseTags.refreshFocus post the chip refresh for this input.
		tagView = tagInput;
		addView(iconView);
		// Width 0 with weight 1 gives the input all width the icon leaves.
		addView(tagInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public TextView getTextView() {
		return tagInput;
	}

	public void setOnTagListChanged(TagCollectionListener<String> listener) {
		this.listener = listener;
	}

	public <T extends ListAdapter & Filterable> void setCompletionsAdapter(T adapter) {
		tagInput.setAdapter(adapter);
	}

	public List<String> getUnsortedTagValues() {
		String text = tagInput.getText().toString();
		List<String> tags = new ArrayList<>();
		// For "work, home, sho" the last comma is at 10, so "work, home," splits into "work" and "
		// home", which trim to two tags; "sho" is left out. With no comma the prefix is empty and
		// the list is empty.
		for (String tag : text.substring(0, text.lastIndexOf(',') + 1).split(",")) {
			if (!tag.trim().isEmpty()) {
				tags.add(tag.trim());
			}
		}
		return tags;
	}

	public List<String> getTagValues() {
		List<String> tags = getUnsortedTagValues();
		// Sorts in place in String order, which is case-sensitive.
		Collections.sort(tags);
		return tags;
	}

	public String getComposingText() {
		String text = tagInput.getText().toString();
		// For "work, sho" this gives "sho"; with no comma the whole text, trimmed.
		return text.substring(text.lastIndexOf(',') + 1).trim();
	}

	public class TagInput extends TagTextView {
		public TagInput(Context context) {
			super(context);
		}

		public void addTag(String tag) {
			// The ", " terminator makes the new tag count as finished in getUnsortedTagValues.
			append(tag + ", ");
			if (listener != null) {
				listener.onItemAdded(tag);
			}
		}
	}
}
