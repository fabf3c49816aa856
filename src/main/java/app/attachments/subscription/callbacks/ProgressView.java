package app.attachments.subscription.callbacks;

/**
 * The editor's progress display while inline attachments download: editing blocked and progress
 * shown, or the reverse.
 */
public interface ProgressView {
    void blockEditing();

    void unblockEditing();

    void showProgress();

    void hideProgress();
}
