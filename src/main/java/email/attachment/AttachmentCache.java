/*
 * Saves an attachment stream under a given name in a shared cache directory and returns the file,
 * or null on failure. copyStream first fills a temp file in the same directory, which is then
 * renamed, so a file under the final name appears only after the copy has finished.
 */
package email.attachment;

import android.os.SystemClock;
import android.text.format.DateUtils;

import app.gcs2.AppLog;
import app.notes.list.AppHelpers;
import io.file.FileHandle;
import io.file.SecureFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AttachmentCache {
    public static File cacheAttachment(String attachemntFileName, InputStream in) {
        File tempFile = null;
        File rootDir;
        // Lazily create the shared attachment cache directory
        synchronized (AppHelpers.class) {
            // Locking on AppHelpers.class makes concurrent first callers create the directory only
            // once; later calls reuse the stored root.
            if (AppHelpers.attachCacheRoot == null) {
                com.solmetro.gd.file.File cacheRoot = new FileHandle("/cache/att/");
                AppHelpers.attachCacheRoot = cacheRoot;
                cacheRoot.mkdirs();
            }
            rootDir = AppHelpers.attachCacheRoot;
        }
        try {
            tempFile = com.solmetro.gd.file.File.createTempFile("att", ".attachment", rootDir);
            copyStream(in, tempFile);
            // Rename to destination name, and return result file name
            File destFile = new File(rootDir, attachemntFileName);
            // If the rename fails, the temp file is deleted and null is returned.
            if (!tempFile.renameTo(destFile)) {
                AppLog.logInfoFormat(AttachmentCache.class, "email-unified", "Unable to rename temp file %s to dest file %s.",
                        tempFile.getAbsolutePath(), destFile.getAbsolutePath());
                tempFile.delete();
                return null;
            } else {
                return destFile;
            }
        } catch (IOException e) {
            // When createTempFile itself throws, tempFile is still null, so nothing is logged or
            // deleted and null is returned.
            if (null != tempFile) {
                AppLog.logInfoFormatWithThrowable(AttachmentCache.class, "email-unified", e, "Failed to cache attachment: %s", tempFile.getName());
                tempFile.delete();
            }
        }
        return null;
    }

    // Reads source stream until EOF and writes data to destination file
    public static void copyStream(InputStream source, File destFile) throws IOException {
        // try-with-resources flushes and closes the buffered output even on timeout or failure;
        // the source stream is not closed here.
        try (OutputStream fileOutput = new BufferedOutputStream(new SecureFileOutputStream(destFile))) {
            final long start = SystemClock.elapsedRealtime();
            int len;
            byte[] buff = new byte[1024];
            // Loops until read signals the end of the stream by returning -1.
            while ((len = source.read(buff)) > 0) {
                fileOutput.write(buff, 0, len);
                // Make sure file download completes some time
                if (SystemClock.elapsedRealtime() - start > DateUtils.HOUR_IN_MILLIS) {
                    // The one-hour limit is checked only after each write, so it cannot cut off a
                    // read that blocks; on timeout, cacheAttachment deletes the partly written
                    // temp file.
                    throw new IOException("Timed out reading attachment data");
                }
            }
        }
    }
}
