/*
 * RxJava consumer that adds a row view to the list so that rows stay ordered by lower-cased entity
 * name.
 */
package app.attachment.list;

import android.view.View;

import app.attachments.subscription.AttachmentState;
import app.attachments.subscription.AttachmentViewHolder;

import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

public final class AttachmentViewInserter implements io.reactivex.functions.Consumer {
    public final AttachmentsListView listView;

    public AttachmentViewInserter(AttachmentsListView listView) {
        this.listView = listView;
    }

    @Override
    public final void accept(final Object it) {
        View itemView = ((AttachmentViewHolder) it).itemView;
        String name = ((AttachmentState) itemView.getTag()).entity.name.toLowerCase();
        // Insert after every child whose name sorts before this one
        int index = 0;
        // The index counts children whose name sorts strictly before the new one; e.g. children
        // "alpha", "gamma" and new "Beta" give index 1. Equal names are not counted, so the new
        // row goes before them. Every child must carry an AttachmentState tag.
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (name.compareTo(((AttachmentState) listView.getChildAt(i).getTag()).entity.name.toLowerCase()) > 0) {
                index++;
            }
        }
        listView.addView(itemView, index);
    }
}
