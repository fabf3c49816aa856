package app.attachment.util;

import android.net.Uri;

import app.gcs2.AppLog;
import io.file.FileHandle;

import com.solmetro.gd.file.File;

public class AttachmentUtils {

    /**
     * Check if there is enough space in file system where we store encrypted attachments.
     *
     * @return false if there is less then 10% of space left, true otherwise.
     */
    public boolean hasFreeSpace() {
        File s = new FileHandle("/securestore");
        // Makes sure AttachmentStorage is initialised
        Uri contentUri = app.artifex.AttachmentUtils.attachmentProviderUri;
        // A failed mkdir is only logged; the space check below still runs on this path.
        if (!s.exists() && !s.mkdir()) {
            AppLog.logVerboseMessage(app.artifex.AttachmentUtils.class, "AttachmentUtils", String.format("Could not create directory %s", s.getPath()));
        }
        long totalSpace = s.getTotalSpace();
        long usableSpace = s.getUsableSpace();
        final double percent = 0.10;
        // Needs at least 10% of total usable, truncated to a long: 1000 bytes total needs 100, so
        // 99 returns false.
        if (usableSpace < (long) (percent * totalSpace)) {
            return false;
        }

        return true;
    }
}
