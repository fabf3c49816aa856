package app.notes.list;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.artifex.AnalyticsTracker;
import com.solmetro.utils.Application;
import com.garrobex.gd.notes.ui.content.NotesMainActivity;

/**
 * {@link android.widget.AdapterView.OnItemSelectedListener} that updates the sort order value in note list.
 */
public class SortOrderSelectedListener implements AdapterView.OnItemSelectedListener {

    public final NotesMainActivity activity;

    public SortOrderSelectedListener(NotesMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Notify the loader that the sort order has been changed.
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

        // Analytics fires only when the position differs from the stored preference. Any position
        // other than 1 or 2 is recorded as "creation date".
        if (AppHelpers.getNotesSortOrder() != position) {
            // Track users sort order usage.
            String order = "creation date";
            switch (position) {
                case 1:
                    order = "modification date";
                    break;
                case 2:
                    order = "title";
                    break;
            }
            AnalyticsTracker.recordAdoptionWithVersion("Sort order selected", order);
        }

        NoteListQuery builder = activity.queryBuilder;
        // The first selection always loads. After that, only a changed position reloads.
        if (!builder.started || position != builder.sortOrder) {
                builder.sortOrder = position;
                builder.reloadLoader();
        }

        // Write value to user default prefs
        android.content.SharedPreferences.Editor editorSP = Application.instance
                .getSharedPreferences("NOTES_PREF", Context.MODE_PRIVATE)
                .edit();
        // The spinner position is saved directly as the sort order, so spinner order and stored
        // values must stay aligned. apply() writes asynchronously.
        editorSP.putInt("PREFS_NOTES_SORT_ORDER", position).apply();
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        // Nothing to do.
    }
}
