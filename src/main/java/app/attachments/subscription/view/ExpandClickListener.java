package app.attachments.subscription.view;

import android.view.View;

/**
 * Flip the expanded flag, which shows or hides the attachment list, and refresh the display.
 */
public final class ExpandClickListener implements View.OnClickListener {

    public final AttachmentBarController owner;

    @Override
    public final void onClick(View view) {
        AttachmentBarController controller = this.owner;
        controller.expanded = !controller.expanded;
        // A header click always passes 0, and refreshExpanded stores it in the
        // AttachmentRowListener it creates.
        controller.refreshExpanded(0);
    }

    public ExpandClickListener(AttachmentBarController owner) {
        this.owner = owner;
    }
}
