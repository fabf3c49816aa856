/*
 * The upload states that UploadStatusListener receives.
 */
package ews.sync;

public enum UploadStatus {
    UPLOADING, UPLOADED, ERROR;

    private UploadStatus() {
    }
}
