/*
 * Handles taps on a note card. In selection mode a tap toggles that card's selection, colour and
 * id in the shared NoteSelectionController; otherwise it opens the note for editing in
 * NoteDetailsActivity. The note id is the Long tag that onBindViewHolder puts on the card.
 */
package app.notes.list;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.cardview.widget.CardView;

import app.artifex.AnalyticsTracker;
import b.a.notes.db.NotesContract;

import com.garrobex.gd.notes.ui.content.NotesMainActivity;
import com.garrobex.gd.notes.ui.details.NoteDetailsActivity;

public final class CardClickListener implements View.OnClickListener {

    public final NotesCardAdapter.NoteViewHolder holder;

    public CardClickListener(NotesCardAdapter.NoteViewHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        NotesCardAdapter.NoteViewHolder holder = this.holder;
        NotesCardAdapter adapter = holder.adapter;

        if (adapter.selectionMode) {
            CardView card = (CardView) view;
            // isSelected is only flipped at the end, so both branches see the state from before
            // this tap.
            if (view.isSelected()) {
                card.setCardBackgroundColor(holder.adapter.normalColor);

                NoteSelectionController selection = holder.adapter.selection;
                Long noteId = (Long) view.getTag();
                selection.selectedIds.remove(noteId);

                selection.updateTitle();

                // Deselecting the last card ends selection through clearSelection instead of
                // leaving an empty selection behind.
                if (selection.selectedIds.isEmpty()) {
                    selection.clearSelection();
                }

                holder.adapter.selectedViews.remove(view);
            } else {
                card.setCardBackgroundColor(holder.adapter.selectedColor);

                NoteSelectionController selection = holder.adapter.selection;
                Long noteId = (Long) view.getTag();
                selection.selectedIds.add(noteId);

                selection.updateTitle();

                holder.adapter.selectedViews.add(view);
            }

            view.setSelected(!view.isSelected());
        } else {
            // The cast holds because the adapter's constructor sets context to the activity.
            NotesMainActivity activity = (NotesMainActivity) adapter.context;

            Intent intent = new Intent(activity, NoteDetailsActivity.class);
            intent.setAction(Intent.ACTION_EDIT);

            Long noteId = (Long) view.getTag();
            // Example: a tag of 42 gives NotesContract.NOTES_URI followed by "/42" as the data
            // URI.
            intent.setData(Uri.parse(NotesContract.NOTES_URI + "/" + noteId));

            // needsRefresh also acts as a guard. Once it is set, further taps start nothing until
            // it is false again, so a quick double tap opens one editor. The adoption event is
            // still recorded on every tap.
            if (!activity.needsRefresh) {
                activity.startActivityForResult(intent, 2);
                activity.needsRefresh = true;
            }

            AnalyticsTracker.recordAdoption("Edit/Open Note");
        }
    }

}
