package app.notes.list;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;

/**
 * A GridLayoutManager that ignores calls to {@link #E0(int)}.
 */
public class NotesGridLayoutManager extends GridLayoutManager {

    /**
     * Sets up the grid with the given number of columns, orientation and layout direction.
     *
     * @param notesMainActivity the owning activity, not used
     * @param context the context
     * @param columns the number of columns
     * @param vertical the orientation
     * @param reverse whether the layout is reversed
     */
    public NotesGridLayoutManager(NotesMainActivity notesMainActivity, Context context, int columns, int vertical, final boolean reverse) {
        // The activity argument is neither stored nor passed on.
        super(context, columns, vertical, reverse);
    }

    /**
     * The empty body means calls to E0 do nothing on this grid, including the superclass
     * behaviour.
     */
    public void E0(int totalSpace) {
        // Intentionally ignored.
    }

}
