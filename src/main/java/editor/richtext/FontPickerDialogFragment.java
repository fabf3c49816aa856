/*
 * Dialog fragment that shows the font list as single-choice rows, each drawn in its own typeface.
 * Display names and family names come from two parallel string arrays, which are joined row by row
 * in a MatrixCursor and shown through FontCursorAdapter. fontFamily holds the chosen family. It is
 * set from the arguments in onCreate, overridden by a saved value in onCreateDialog, used to pick
 * the checked row, and saved again in onSaveInstanceState.
 */
package editor.richtext;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;

import androidx.appcompat.app.AlertDialog;

import com.garrobex.librichtexteditor.R;

import app.ui.dialog.BaseDialogFragment;

public class FontPickerDialogFragment extends BaseDialogFragment {
    /**
     * A null or empty value skips the search, so row 0 is checked.
     */
    public String fontFamily;

    /**
     * CursorAdapter needs the _id column; the other two columns hold each row's display name and
     * family.
     */
    public static final String[] CURSOR_COLUMNS = new String[]{BaseColumns._ID, "font_cursor", "font_family"};

    public FontPickerListener pickerListener;

    /**
     * Binds each cursor row to a CheckedTextView that shows the display name set in that row's
     * family typeface.
     */
    public static class FontCursorAdapter extends CursorAdapter {
        public FontCursorAdapter(Context context, Cursor cursor, int flags) {
            super(context, cursor, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(
                    R.layout.font_item_layout, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            CheckedTextView textView = (CheckedTextView)view;
            // Columns are looked up by name on each bind, so the order in CURSOR_COLUMNS can
            // change without touching this code.
            String displayName = cursor.getString(cursor.getColumnIndex("font_cursor"));
            String fontFamily = cursor.getString(cursor.getColumnIndex("font_family"));
            textView.setText(displayName);
            textView.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = this.requireActivity();
        Resources resources = activity.getResources();
        String[] displayNames = resources.getStringArray(R.array.font_list_display_names);
        String[] fontFamilies = resources.getStringArray(R.array.font_list_families);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        MatrixCursor cursor = new MatrixCursor(CURSOR_COLUMNS);
        // Rows are made only for indexes present in both arrays; with 5 names and 4 families, just
        // 4 rows appear.
        int num_items = Math.min(displayNames.length, fontFamilies.length);
        for (int i = 0; i < num_items; i++) {
            cursor.newRow()
                .add(BaseColumns._ID, i)
                .add("font_cursor", displayNames[i])
                .add("font_family", fontFamilies[i]);
        }
        FontCursorAdapter adapter = new FontCursorAdapter(activity, cursor, 0);

        // A non-empty saved family overrides the one read in onCreate; an empty or missing one keeps it.
        if (savedInstanceState != null) {
            String fontFamily = savedInstanceState.getString("font_family", null);
            if (!TextUtils.isEmpty(fontFamily)) {
                this.fontFamily = fontFamily;
            }
        }

        // Stays 0 when nothing matches. For example, families {"serif", "monospace"} with
        // fontFamily "monospace" select index 1; equals is case-sensitive.
        int selectedIdx = 0;
        if (!TextUtils.isEmpty(this.fontFamily)) {
            for (int i = 0; i < fontFamilies.length; i++) {
                if (this.fontFamily.equals(fontFamilies[i])) {
                    selectedIdx = i;
                    break;
                }
            }
        }

        builder.setTitle(R.string.font_picker_title);
        builder.setNegativeButton(android.R.string.cancel, new DismissClickListener(this));
        builder.setPositiveButton(android.R.string.ok, new FontNameDialogOkListener(this));


        FontNameChoiceListener listener = new FontNameChoiceListener(this, fontFamilies);
        // selectedIdx is the row shown checked when the dialog opens.
        builder.setSingleChoiceItems(adapter, selectedIdx, listener);

        AlertDialog dialog = builder.create();
        configureDialog(activity, dialog);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Bundle data = this.getArguments();
        // Without arguments, fontFamily keeps its previous value, which starts as null.
        if (null != data) {
            // The initial family comes from the arguments; a missing key leaves null, which selects row
            // 0.
            this.fontFamily = data.getString("font_family", null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current family under "font_family", the same key onCreateDialog reads from its saved
        // bundle.
        outState.putString("font_family", this.fontFamily);
    }

    public interface FontPickerListener {
    }
}
