/*
 * Stores a delivered collector on the activity's holder with step RESTRICTED and republishes that
 * holder through holderEvents, the same pattern as the REQUEST_RESIZE and RESIZE consumers.
 */
package app.attachment.details;

import app.attachment4.ResizeState;
import com.garrobex.tasksnotes.ui.details.MainDetailsActivity;
import com.solmetro.sync.attachment.AttachmentCollector;

public final class RestrictedResizeConsumer implements io.reactivex.functions.Consumer {

    public final MainDetailsActivity activity;

    public RestrictedResizeConsumer(MainDetailsActivity mainDetailsActivity) {
        this.activity = mainDetailsActivity;
    }

    @Override
    public final void accept(Object attachmentCollector) {
        this.activity.attachmentHolder.setStepAndCollector(ResizeState.RESTRICTED, (AttachmentCollector) attachmentCollector);
        this.activity.holderEvents.setValue(this.activity.attachmentHolder);
    }
}
