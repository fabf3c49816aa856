/*
 * On a long press outside selection mode, turns on selection mode and makes the pressed card the
 * first selected note, with its colour, view and id recorded.
 */
package app.notes.list;

import android.view.View;

import androidx.cardview.widget.CardView;

public final class CardLongClickListener implements View.OnLongClickListener {

    public final NotesCardAdapter.NoteViewHolder holder;

    public CardLongClickListener(NotesCardAdapter.NoteViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        NotesCardAdapter.NoteViewHolder holder = this.holder;
        NotesCardAdapter adapter = holder.adapter;

        // In selection mode a long press changes nothing, but it is still consumed.
        if (!adapter.selectionMode) {
            adapter.selectionMode = true;

            NoteSelectionController selection = adapter.selection;
            selection.startSelection();

            view.setSelected(true);

            holder.adapter.selectedViews.add(view);
            ((CardView) view).setCardBackgroundColor(holder.adapter.selectedColor);

            selection = holder.adapter.selection;
            Long noteId = (Long) view.getTag();

            selection.selectedIds.add(noteId);

            selection.updateTitle();
        }

        // Returning true consumes the long press, so no click fires for the same gesture.
        return true;
    }

}
