package app.attachments.subscription;

import android.view.View;

public final class OverflowClickListener implements View.OnClickListener {
    public final AttachmentViewHolder holder;

    /**
     * Throws IllegalStateException when holder.popupMenu.c.g() returns false; the listener does
     * nothing else.
     */
    @Override public final void onClick(View v) {
        if (!holder.popupMenu.c.g()) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }

    public OverflowClickListener(AttachmentViewHolder holder) {
        this.holder = holder;
    }
}
