package app.attachments.subscription;

import android.view.View;

public final class OverflowClickListener implements View.OnClickListener {
    public final AttachmentViewHolder holder;

    /**
     * Shows the popup; PopupMenu.show throws IllegalStateException when the popup has no anchor.
     * The listener does nothing else.
     */
    @Override public final void onClick(View v) {
        holder.popupMenu.show();
    }

    public OverflowClickListener(AttachmentViewHolder holder) {
        this.holder = holder;
    }
}
