/*
 * Binds a tags column to a TagsPropertyEditView. savedTags is the baseline for change detection:
 * it is taken from the view at construction and updated by loadFrom, readFrom, reset, saveTo and
 * restoreState, and isChanged compares it with the view's tags. saveTo writes the view's unique
 * tags, then, for each tag not in the previous baseline, records it as recently used and inserts a
 * tag row with a color derived from its name. If any tags were added and an Android account
 * exists, a sync is requested.
 */
package app.tasks.editor;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import app.analytics.AppUtils;
import app.editor.fields.FieldBinding;
import app.gcs2.AppConstants;
import app.provider.ProviderContract;
import app.tags.util.ColorUtils;

import com.garrobex.account.AccountManager;
import com.garrobex.sync.SyncUtilities;
import com.garrobex.tasksnotes.ui.property.TagsPropertyEditView;

import java.util.Iterator;
import java.util.LinkedList;
import common.util.MenuHelper;

public class TagsEditorPresenter extends FieldBinding<TagsPropertyEditView>
{
    public String savedTags;
    public Context context;

    public TagsEditorPresenter(String column, TagsPropertyEditView tagsView)
    {
        super(column, tagsView);
        savedTags = tagsView.getTags();
        context = tagsView.getContext();
    }

    @Override
    public void writeTo(ContentValues values)
    {
        String uniqueTags = view.getUniqueTags();
        values.put(columnName, uniqueTags);
    }

    @Override
    public boolean isChanged()
    {
        // Null and empty count alike: null saved and "" current are treated as unchanged;
        // otherwise both are passed through trimTabs before comparing.
        String saved = savedTags;
        String current = view.getTags();
        boolean same;
        if (TextUtils.isEmpty(saved) && TextUtils.isEmpty(current))
        {
            same = true;
        } else
        {
            saved = AppUtils.trimTabs(saved);
            current = AppUtils.trimTabs(current);
            same = TextUtils.equals(saved, current);
        }

        // XOR with true negates, so this returns !same.
        return same ^ true;
    }

    @Override
    public void loadFrom(ContentValues values)
    {
        // Without the column, both the baseline and the view are left as they were.
        if (values.containsKey(columnName))
        {
            String tags = values.getAsString(columnName);
            TagsPropertyEditView tagsView = view;
            savedTags = tags;
            tagsView.setTags(tags);
        }

    }

    @Override
    public void readFrom(Cursor cursor)
    {
        String s = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        view.setTags(savedTags = s);
    }

    @Override
    public void restoreState(Bundle savedInstanceState)
    {
        // Only the baseline is restored, not the view; it becomes null when the key is missing.
        savedTags = savedInstanceState.getString(columnName);
    }

    @Override
    public void reset()
    {
        savedTags = view.getTags();
    }

    @Override
    public void saveState(Bundle outState)
    {
        outState.putString(columnName, savedTags);
    }

    @Override
    public void saveTo(ContentValues values)
    {
        String oldTags = savedTags;
        writeTo(values);
        savedTags = view.getTags();
        if (values.size() == 0)
            return;
        // Tags that were not present before get created with a color
        LinkedList newTags = new LinkedList();
        // Reads the literal key "tags", so the new-tag step applies only when this field's column
        // is named tags; otherwise it returns here.
        String s = (String)values.get("tags");
        if(TextUtils.isEmpty(s))
            return;
        String[] s2 = AppUtils.splitTabs(s);
        for(int i = 0; i < s2.length; i++) {
            newTags.add(s2[i]);
        }

        // Example: if the old tags split into a and b and the new ones into b and c, only c
        // remains in newTags.
        if(!TextUtils.isEmpty(oldTags)) {
            s2 = AppUtils.splitTabs(oldTags);
            for(int i = 0; i < s2.length; i++) {
                // LinkedList.remove(Object) drops only the first equal element.
                newTags.remove(s2[i]);
            }
        }

        for(Iterator<String> iterator = newTags.listIterator(); iterator.hasNext();) {
            String tag = iterator.next();
            MenuHelper.addMruTag(tag);
            ContentValues tagValues = new ContentValues();
            tagValues.put("name", tag);
            Context ctx = context;
            // The stored color is the index of the color chosen from the tag's name.
            tagValues.put("color", ColorUtils.indexOfColor(ctx, ColorUtils.colorForTag(tag, ctx)));
            // One row is inserted per new tag.
            context.getContentResolver().insert(ProviderContract.getContentUri(), tagValues);
        }

        if(!newTags.isEmpty()) {
            Account acc = AccountManager.getAndroidAccount();
            // Without an Android account, no sync is requested even when tags were inserted.
            if(acc != null) {
                SyncUtilities.requestSync(acc, AppConstants.getSyncAuthority(), false, true);
            }
        }

    }
}
