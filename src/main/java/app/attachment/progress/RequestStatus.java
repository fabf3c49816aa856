package app.attachment.progress;

/** All download request statuses. */
public enum RequestStatus {
    /** Status of a download that has not yet started */
    PENDING,
    /** Status of a download that is running */
    DOWNLOADING,
    /** Status of a download that has successfully completed */
    SAVED,
    /** Status of a download that has failed */
    ERROR,
    /** Status of a download that was cancelled */
    CANCELED;
}
