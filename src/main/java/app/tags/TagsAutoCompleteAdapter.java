/*
 * Supplies tag-name suggestions to an autocomplete field. The filter's background step queries two
 * tag sources in turn by name prefix and merges the results into one list. It drops duplicates and
 * any tag already present in the tags view. The publish step swaps that list into items and
 * notifies observers, and getView shows each suggestion as a single text row.
 */
package app.tags;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.provider.ProviderContract;

import com.google.common.base.Preconditions;

import com.garrobex.tasksnotes.ui.property.TagsPropertyEditView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

public class TagsAutoCompleteAdapter extends BaseAdapter implements Filterable {

    public final Context context;
    public final Uri contentUri;
    public final LayoutInflater inflater;
    public List<Object> items = new ArrayList<Object>(0);
    public final TagsPropertyEditView tagsView;

    public TagsAutoCompleteAdapter(final Context context, final Uri contentUri, final TagsPropertyEditView tagsView) {
        this.context = context;
        // Each check runs right after its assignment, so a null argument makes the constructor
        // throw a NullPointerException before the inflater is looked up.
        Preconditions.checkNotNull(this.context, "Context cannot be null.");
        this.contentUri = contentUri;
        Preconditions.checkNotNull(this.contentUri, "Tags content uri cannot be null.");
        this.tagsView = tagsView;
        Preconditions.checkNotNull(this.tagsView, "Tags view cannot be null.");
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Filter getFilter() {
        Filter tagFilter = new Filter() {

            public final List<String> queryTags(String fieldName, CharSequence queryConstraint, Uri tagsUri, List<String> dbQueryResult) {
                Cursor c = null;
                // The selection and the argument query plus "%" make a prefix match, so typing
                // "wor" sends "wor%".
                String selection = String.format(Locale.US, "%s LIKE ?", fieldName);
                String selectionArg = queryConstraint.toString();
                // Input with LIKE wildcards queries all tags and is filtered in memory instead
                String query = (selectionArg.contains("%") || selectionArg.contains("_")) ? "" : selectionArg;
                try {
                    c = context.getContentResolver().query(
                            tagsUri,
                            new String[] {fieldName}, selection, new String[] {query+"%"}, null);
                    if (c != null && c.moveToFirst()) {
                        final int tagNameIndex = c.getColumnIndex(fieldName);
                        do {
                            dbQueryResult.add(c.getString(tagNameIndex));
                        } while (c.moveToNext());
                        // Drop duplicates and tags already shown in the view
                        final Set<String> distinctResults = new HashSet<>(dbQueryResult);
                        distinctResults.removeAll(new HashSet<>(tagsView.getTagsFromView()));
                        dbQueryResult = new ArrayList<>(distinctResults);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                // In the wildcard case the full table is narrowed here, and in the second call
                // this applies again to the merged list.
                return !query.isEmpty() ? dbQueryResult :
                        dbQueryResult.stream()
                                .filter(new PrefixPredicate(selectionArg))
                                .collect(Collectors.toList());
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                final FilterResults filterResults = new FilterResults();
                // Empty input returns an empty list without touching either provider.
                if (TextUtils.isEmpty(constraint)) {
                    filterResults.values = new ArrayList<>(0);
                    filterResults.count = 0;
                } else {
                    final ArrayList<String> results = new ArrayList<String>();
                    // The second call receives the first call's list, so its duplicate and
                    // view-tag removal covers both sources together.
                    List<String> dbQueryResults = queryTags("name", constraint, contentUri, results);
                    dbQueryResults = queryTags("name", constraint, ProviderContract.getContentUri(), dbQueryResults);

                    filterResults.values = dbQueryResults;
                    filterResults.count = dbQueryResults.size();
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence contraint, FilterResults results) {
                // This runs on the UI thread, as Filter requires. The cast is unchecked because
                // FilterResults stores values as a plain Object.
                items = (List<Object>) results.values;
                notifyDataSetChanged();
            }
        };

        return tagFilter;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever a new filter result is published.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Only a TextView is reused, because the simple_list_item_1 root is a TextView with id
        // text1 and findViewById then returns the view itself.
        if (convertView != null && (convertView instanceof TextView)) {
            view = convertView;
        } else {
            view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        Object tag = items.get(position);
        // Items that are not Strings show as blank rows.
        final String displayText = tag instanceof String ? (String) tag : "";

        ((TextView)view.findViewById(android.R.id.text1)).setText(displayText);
        return view;
    }
}
