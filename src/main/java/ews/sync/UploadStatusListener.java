/*
 * Callback that receives a map from Long keys to their upload status.
 */
package ews.sync;

import java.util.Map;

public interface UploadStatusListener {
    void onStatusChanged(Map<Long, ? extends UploadStatus> statuses);
}
