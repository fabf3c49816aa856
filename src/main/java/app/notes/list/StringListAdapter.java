/*
 * Subclass of NotebookSpinnerAdapter that passes its context, item layout id and strings straight
 * to it and adds nothing.
 */
package app.notes.list;

import android.content.Context;

import app.notes.spinner.NotebookSpinnerAdapter;

import java.util.List;

public class StringListAdapter extends NotebookSpinnerAdapter {

    public StringListAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
    }

}
