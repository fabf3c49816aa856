package app.attachment.progress;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.attachment3.AttachmentInfo;

import java.util.Objects;

/** Class to represent progress of an attachment download */
public class DownloadProgress {

    /**
     * All fields are final, so a new instance is needed for each status or progress change. Only
     * the uri may be null.
     */
    public DownloadProgress(@NonNull RequestStatus requestStatus, @NonNull AttachmentInfo attachmentInfo, long progress, @Nullable Uri uri) {
        this.requestStatus = requestStatus;
        this.attachmentInfo = attachmentInfo;
        mProgress = progress;
        this.uri = uri;
    }

    /** Status of the download request */
    public final RequestStatus requestStatus;

    /** Uri to file on device where attachment has been downloaded */
    @Nullable
    public final Uri uri;

    /** AttachmentInfo representing the downloaded attachment */
    public final AttachmentInfo attachmentInfo;

    /** Progress of download */
    public final long mProgress;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadProgress)) return super.equals(o);
        DownloadProgress that = (DownloadProgress) o;
        // Compares status by identity, since it is an enum. attachmentInfo must be non-null here,
        // while Objects.equals lets both uris be null.
        return requestStatus == that.requestStatus &&
                mProgress == that.mProgress && attachmentInfo.equals(that.attachmentInfo) && Objects.equals(uri, that.uri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(requestStatus, mProgress, attachmentInfo, uri);
    }

    @Override
    public String toString() {
        return "DownloadProgress{" +
                "requestStatus=" + requestStatus +
                ", uri=" + uri +
                ", attachmentInfo=" + attachmentInfo +
                ", mProgress=" + mProgress +
                '}';
    }
}
