package app.attachments.subscription.view;

import android.view.View;

/**
 * Hides the loading progress spinner once the loading is done
 */
public final class LoadingDoneListener implements AttachmentBarController.LoadingListener {

    public final AttachmentBarController controller;

    /**
     * Only hides the spinner; refreshExpanded shows it again on every expansion.
     */
    public final void hideProgress() {
        controller.progressBar.setVisibility(View.GONE);
    }

    public LoadingDoneListener(AttachmentBarController controller) {
        this.controller = controller;
    }
}
