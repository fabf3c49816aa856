/*
 * Declares four no-argument callbacks for show, hide, attach and detach events.
 */
package app.attachments.subscription.callbacks;

public interface AttachmentCallbacks {
    void onShow();

    void onHide();

    void onAttach();

    void onDetach();
}
