package app.attachments.subscription.callbacks;

/**
 * The editor's inline-download display: the status text shows while editing is blocked, and the
 * progress bar while images download.
 */
public interface ProgressView {
    void showStatus();

    void hideStatus();

    void showProgressBar();

    void hideProgressBar();
}
