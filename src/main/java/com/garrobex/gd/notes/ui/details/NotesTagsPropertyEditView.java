package com.garrobex.gd.notes.ui.details;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import b.a.notes.db.TagUris;

import com.garrobex.tasksnotes.ui.property.TagsPropertyEditView;

/**
 * Tags property editor that reads the tags from the notes tags content URI.
 */
public class NotesTagsPropertyEditView extends TagsPropertyEditView {

    public NotesTagsPropertyEditView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Uri getTagsContentUri() {
        // The shared tags editor reads from this URI, so notes use their own tag table.
        return TagUris.TAG_URI;
    }

}
