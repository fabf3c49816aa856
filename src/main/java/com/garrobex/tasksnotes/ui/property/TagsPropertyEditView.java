/*
 * Abstract property row that edits a list of tags in a TasksNotesTags widget placed inside the
 * parent's edit layout, starting in mode 1. Added, removed and changed tag events from the widget
 * all end in refreshState, so change listeners fire on each. Reading the value merges committed
 * tags with any text still being typed, and getUniqueTags also drops duplicates and values
 * rejected by ShortTextFilter. setTags parses the string form made by AppUtils.joinTabsOrNull and
 * rebuilds the widget only on a difference. Subclasses supply the content URI for tag completions.
 */
package com.garrobex.tasksnotes.ui.property;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.analytics.AppUtils;
import app.html.spans.ShortTextFilter;
import app.notes.list.AppHelpers;
import app.tags.TagCollectionListener;
import app.tags.TagsAutoCompleteAdapter;

import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.tags.TasksNotesTags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class TagsPropertyEditView extends PropertyEditView implements TagCollectionListener<String>
{
    /**
     * This key is separate from the parent's superStateKey, so this class's Bundle can wrap the
     * parent's without the keys clashing.
     */
    public static final String superStateKey2 = TagsPropertyEditView.class.toString();

    @Override
    public void onItemAdded(String value)
    {
        onTagAdded();
    }

    @Override
    public void onItemRemoved(String value)
    {
        onTagRemoved();
    }

    @Override
    public void onItemChanged(String value)
    {
        // A changed item is handled like a full reset.
        onTagsReset();
    }

    @Override
    public boolean isEmpty() {
        // Composing text counts, so a half-typed tag makes the row non-empty.
        return getTagsFromView().isEmpty();
    }

    @Override
    public void clear() {
        // Clears by setting an empty tag string instead of clearing the text, and unlike the
        // parent it leaves the mode unchanged.
        setTags("");
    }

    public String getTags() {
        // This string form is what onSaveInstanceState stores.
        return AppUtils.joinTabsOrNull(getTagsFromView());
    }

    public List<String> getTagsFromView() {
        List<String> tagValues = tagsView.getUnsortedTagValues();
        String composingText = tagsView.getComposingText();

        if(!TextUtils.isEmpty(composingText)) {
            // Text typed but not yet committed is resolved against the existing tags and appended,
            // so it is returned as a tag.
            String newTag = AppHelpers.resolveCategoryName(getContext(), composingText, tagsView.getTagValues());

            tagValues.add(newTag);
        }

        return tagValues;
    }

    public String getUniqueTags()
    {
        List<String> descriptor = getTagsFromView();

        Context context = getContext();

        // The set drops duplicates and loses their order; for example, ["a","b","a"] becomes
        // {"a","b"}.
        final HashSet<String> uniqueElements = new HashSet(descriptor);

        Stream<String> filtered = uniqueElements.stream().filter(ShortTextFilter.INSTANCE);
        List<String> collected = filtered.collect(Collectors.toList());

        List<String> shortEnoughValues = collected;
        // A smaller filtered list means ShortTextFilter rejected at least one tag. Those tags are
        // left out, and a single toast is shown when a context is available.
        if(shortEnoughValues.size() != uniqueElements.size())
        {
            if(context != null) {
                AppUtils.showToast(context, com.garrobex.common.R.string.common_category_too_long, Toast.LENGTH_LONG);
            }
        }

        String descriptorAsString = AppUtils.joinTabsOrNull(shortEnoughValues);

        return descriptorAsString;
    }

    //

    public final TasksNotesTags tagsView;

    public void onTagsReset() {
        refreshState();
    }

    public void onTagRemoved() {
        refreshState();
    }

    public void onTagAdded() {
        refreshState();
    }

    public TagsPropertyEditView(Context context, AttributeSet attrs) {
        // Starts in mode 1, so the edit layout holding the tags widget is visible.
        super(context, attrs, 1);

        FrameLayout editLayout = (FrameLayout)findViewById(R.id.property_edit_layout);
        inflate(context, R.layout.tasksnotesui_tags_property_edit, editLayout);

        tagsView = (TasksNotesTags)editLayout.findViewById(R.id.property_edit_tags);
        tagsView.getTextView().setPadding(0,0,0,0);
        tagsView.iconView.setVisibility(View.GONE);
        tagsView.setOnTagListChanged(this);
        // getTagsContentUri is called here, before any subclass constructor body runs.
        tagsView.setCompletionsAdapter(new TagsAutoCompleteAdapter(context, getTagsContentUri(), this));

        // Emptiness is judged by the tags, so no clear button is shown
        clearable = false;
    }

    public abstract Uri getTagsContentUri();

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            // Tags are restored first, then the nested state goes to the parent, which restores
            // the mode and FrameLayout state.
            if (bundle.containsKey("tags_edit_view.tags"))
                setTags(bundle.getString("tags_edit_view.tags"));
            if (bundle.containsKey(superStateKey2))
            {
                super.onRestoreInstanceState(bundle.getParcelable(superStateKey2));
                return;
            }
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putString("tags_edit_view.tags", getTags());
        bundle.putParcelable(superStateKey2, superState);
        return bundle;
    }

    public void setTags(String tags)
    {
        String[] regTags = null;
        regTags = AppUtils.splitTabs(tags);
        // A null or empty split result becomes an empty array, so the list below is never null.
        if (regTags == null || regTags.length == 0)
            regTags = new String[0];

        List<String> regList = null;

        regList = new ArrayList<String>(Arrays.asList(regTags));

        // Only rebuild the view when the tags actually differ
        if (!regList.equals(getTagsFromView()))
        {
            // List equality depends on order, so ["b","a"] against ["a","b"] also rebuilds. The
            // rebuild empties the input, adds each parsed tag in order, then notifies listeners
            // through refreshState.
            tagsView.tagInput.setText("");
            for(String tag : regList) {
                tagsView.tagInput.addTag(tag);
            }

            refreshState();
        }
    }
}
