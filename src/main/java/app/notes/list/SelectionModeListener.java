/*
 * Keeps a NotesCardAdapter in step with its NoteSelectionController. Each notification copies the
 * new mode into the adapter, and leaving selection mode also clears the selection and every
 * selected card.
 */
package app.notes.list;

import android.view.View;

public final class SelectionModeListener implements NoteSelectionController.SelectionListener {

    public final NotesCardAdapter adapter;
    public final NoteSelectionController selection;

    public SelectionModeListener(NotesCardAdapter adapter, NoteSelectionController selection) {
        super();
        this.adapter = adapter;
        this.selection = selection;
    }

    @Override
    public final void onSelectionChanged(NoteSelectionController controller, boolean startSelection) {
        NotesCardAdapter adapter = this.adapter;
        NoteSelectionController selection = this.selection;

        // The reset runs only when the adapter goes from selection mode to normal mode. A repeated
        // false, or any true, just copies the flag.
        if (adapter.selectionMode != startSelection
                && !startSelection) {

            // The flag is set before clearSelection, so any nested false notification during it
            // skips this branch.
            adapter.selectionMode = false;
            selection.clearSelection();

            for (View view : adapter.selectedViews) {
                view.setSelected(false);
            }

            adapter.selectedViews.clear();
            // Rebinding every card repaints it from the now empty selection, including cards not
            // listed in selectedViews.
            adapter.notifyDataSetChanged();
        }

        adapter.selectionMode = startSelection;
    }

}
