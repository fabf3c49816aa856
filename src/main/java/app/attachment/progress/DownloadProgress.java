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
        mRequestStatus = requestStatus;
        mAttachmentInfo = attachmentInfo;
        mProgress = progress;
        mUri = uri;
    }

    /** Status of the download request */
    public final RequestStatus mRequestStatus;

    /** Uri to file on device where attachment has been downloaded */
    @Nullable
    public final Uri mUri;

    /** AttachmentInfo representing the downloaded attachment */
    public final AttachmentInfo mAttachmentInfo;

    /** Progress of download */
    public final long mProgress;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadProgress)) return super.equals(o);
        DownloadProgress that = (DownloadProgress) o;
        // Compares status by identity, since it is an enum. mAttachmentInfo must be non-null here,
        // while Objects.equals lets both uris be null.
        return mRequestStatus == that.mRequestStatus &&
                mProgress == that.mProgress && mAttachmentInfo.equals(that.mAttachmentInfo) && Objects.equals(mUri, that.mUri);
    }

    @Override
    public String toString() {
        return "DownloadProgress{" +
                "mRequestStatus=" + mRequestStatus +
                ", mUri=" + mUri +
                ", mAttachmentInfo=" + mAttachmentInfo +
                ", mProgress=" + mProgress +
                '}';
    }
}
