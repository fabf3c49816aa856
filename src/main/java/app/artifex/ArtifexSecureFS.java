/*
 * Implements the document SDK's file-system callbacks on top of secure file classes, so every path
 * the SDK opens, copies or deletes goes through the secure storage layer. Construction fixes the
 * secure root from a temporary location obtained from FileStorage, and getTempPath places a tmp
 * folder below it. Open calls return opaque FileHandle objects that wrap a SecureRandomAccessFile.
 * The read, write, seek, length and close calls cast these back and report failure as -1 or false
 * instead of throwing. Path-based calls build a new secure File for each path.
 */
package app.artifex;

import app.io.FileStorage;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import io.file.SecureFileInputStream;
import io.file.SecureFileOutputStream;
import io.file.SecureRandomAccessFile;
import kotlin.io.CloseableKt;

import com.artifex.solib.SOSecureFS;
import com.solmetro.gd.file.FileInputStream;
import com.solmetro.gd.file.FileOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class ArtifexSecureFS implements SOSecureFS {

    /**
     * Path of the temporary location, as reported by java.io.File.
     */
    @NotNull
    public final String securePath;
    /**
     * Parent of the docs folder created below the temporary location, so it names that location
     * again as seen through the secure File class.
     */
    @NotNull
    public final String securePrefix;

    public ArtifexSecureFS() {
        try {
            // Any IOException here is rethrown unchecked, so a failure makes construction itself
            // fail.
            File tempDirectory = ServiceLocator.get(FileStorage.class).getTempFile("artifex");

            String securePath = tempDirectory.getPath();
            this.securePath = securePath;

            com.solmetro.gd.file.File securePrefixHandle = new com.solmetro.gd.file.File(tempDirectory, "docs");
            // The mkdirs result is ignored because the folder may already exist.
            securePrefixHandle.mkdirs();
            String securePrefix = securePrefixHandle.getParent();
            this.securePrefix = securePrefix;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Nullable
    public final Object openHandle(@NotNull String filename, @NotNull String mode) {
        com.solmetro.gd.file.File file = new com.solmetro.gd.file.File(filename);
        if (mode.equals("r") && !file.exists()) {
            return null;
        }
        try {
            return new FileHandle(new SecureRandomAccessFile(file, mode));
        } catch (FileNotFoundException e) {
            AppLog.logInfo(this, e.toString());
            return null;
        }
    }

    /**
     * A wrong object type and a close error both report false.
     */
    @Override
    public boolean closeFile(@NotNull Object file) {
        try {
            ((FileHandle) file).file.close();
            return true;
        } catch (IOException | ClassCastException e) {
            return false;
        }
    }

    /**
     * Copies in 8192-byte chunks. Returns false if the source cannot be opened or any IOException
     * occurs; other throwables propagate after both streams have been closed.
     */
    @Override
    public boolean copyFile(@NotNull String source, @NotNull String destination) {
        com.solmetro.gd.file.File sourceFile = new com.solmetro.gd.file.File(source);
        com.solmetro.gd.file.File destFile = new com.solmetro.gd.file.File(destination);

        FileInputStream inputStream;
        try {
            inputStream = new SecureFileInputStream(sourceFile);
        } catch (IOException e) {
            AppLog.logInfoWithThrowable(this, "artifex", "Couldn't copy file", e);
            return false;
        }

        try {
            try {
                // The input stream is opened first; if that fails the method returns before any
                // output is opened.
                // if the dest file doesn't yet exist we need to create it and all required dirs
                if (!destFile.exists()) {
                    // Note: doing a mkdirs on the destination's parent will create any missing directories in the dir chain
                    // for us
                    String destParent = new File(destination).getParent();
                    // The result is ignored because the parent chain may already exist.
                    createDirectory(destParent);

                    // now create the file
                    createFile(destination);
                }

                // Opened only once the destination exists, so the secure output stream has a file
                // to write into.
                FileOutputStream outputStream = new SecureFileOutputStream(destFile);

                try {
                    int defaultBufferSize = org.apache.commons.io.IOUtils.DEFAULT_BUFFER_SIZE;
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } catch (Throwable throwable2) {
                    // Closes the output stream, attaching any close failure to the original
                    // throwable, then rethrows so the outer handler also closes the input.
                    CloseableKt.closeFinally(outputStream, throwable2);
                    throw throwable2;
                }
                // On the normal path the output is closed before the input.
                CloseableKt.closeFinally(outputStream, null);
            } catch (Throwable throwable) {
                CloseableKt.closeFinally(inputStream, throwable);
                throw throwable;
            }
            CloseableKt.closeFinally(inputStream, null);
            return true;
        } catch (IOException e) {
            AppLog.logInfoWithThrowable(this, "artifex", "Couldn't copy file", e);
            return false;
        }
    }

    @Override
    public boolean createDirectory(@NotNull String path) {
        return new com.solmetro.gd.file.File(path).mkdirs();
    }

    /**
     * Creation errors are reported as false rather than thrown.
     */
    @Override
    public boolean createFile(@NotNull String path) {
        try {
            return new com.solmetro.gd.file.File(path).createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean deleteFile(@NotNull String name) {
        com.solmetro.gd.file.File file = new com.solmetro.gd.file.File(name);
        // Returns true if name doesn't exist
        if (file.exists() && !file.delete()) {
            // Only a failed delete of an existing file is logged and reported as false.
            AppLog.logInfoMessage(this, "artifex", "Couldn't delete file from ArtifexSecureFS");
            return false;
        }
        return true;
    }

    @Override
    public boolean fileExists(@NotNull String name) {
        return new com.solmetro.gd.file.File(name).exists();
    }

    @Override
    @Nullable
    public FileAttributes getFileAttributes(@NotNull String name) {
        com.solmetro.gd.file.File file = new com.solmetro.gd.file.File(name);
        if (!file.exists()) {
            return null;
        }

        // Built only for existing files; a missing file gives null.
        FileAttributes fileAttributes = new FileAttributes();
        fileAttributes.length = file.length();
        // last modified is converted from ms to seconds
        fileAttributes.lastModified = file.lastModified() / 1000;
        fileAttributes.isHidden = file.isHidden();
        fileAttributes.isDirectory = file.isDirectory();
        fileAttributes.isWriteable = file.canWrite();
        // Not read from the file; it is always false.
        fileAttributes.isSystem = false;
        return fileAttributes;
    }

    @Override
    @Nullable
    public Object getFileHandleForReading(@NotNull String path) {
        // Read-only. A missing file gives null without any open attempt.
        return openHandle(path, "r");
    }

    @Override
    @Nullable
    public Object getFileHandleForUpdating(@NotNull String path) {
        // Read-write access. openHandle does not check whether the file exists in this mode.
        return openHandle(path, "rw");
    }

    @Override
    @Nullable
    public Object getFileHandleForWriting(@NotNull String path) {
        // Uses the same "rw" mode as updating. Nothing here clears existing content, so a write
        // handle starts on the old bytes.
        return openHandle(path, "rw");
    }

    @Override
    public long getFileLength(@NotNull Object file) {
        try {
            // Gives the length of the whole file, not what remains after the current offset. -1
            // signals a bad handle or an I/O error.
            return ((FileHandle) file).file.length();
        } catch (IOException | ClassCastException e) {
            return -1;
        }
    }

    @Override
    public long getFileOffset(@NotNull Object file) {

        // The current position is reported as the offset
        try {
            return ((FileHandle) file).file.getFilePointer();
        } catch (IOException | ClassCastException e) {
            return -1;
        }
    }

    @Override
    @NotNull
    public String getSecurePath() {
        return securePath;
    }

    @Override
    @NotNull
    public String getSecurePrefix() {
        return securePrefix;
    }

    @Override
    @NotNull
    public String getTempPath() {
        // With a root of R this gives R + separator + "tmp"; the folder itself is not created
        // here.
        return securePrefix + File.separator + "tmp";
    }

    @Override
    public boolean isSecurePath(@Nullable String filePath) {
        if (filePath == null) {
            return false;
        }

        // Paths under /system/font are never treated as secure
        if (filePath.startsWith("/system/font")) {
            return false;
        }
        // Every other non-null path is judged by FileStorage.
        return ServiceLocator.get(FileStorage.class).isSecurePath(filePath);
    }

    @Override
    public int readFromFile(@NotNull Object file, @NotNull byte[] bytes) {
        try {
            FileHandle fileHandle = (FileHandle) file;

            // Reads at most bytes.length bytes from the current offset. -1 is reserved for errors,
            // separate from end of file.
            int bytesRead = fileHandle.file.read(bytes);
            // EOF (-1) is reported as 0
            return (bytesRead == -1) ? 0 : bytesRead;
        } catch (IOException | ClassCastException e) {
            return -1;
        }
    }

    @Override
    public boolean recursivelyRemoveDirectory(@NotNull String path) {
        // A trailing separator is added before the lookup. If the path is not a directory the
        // result is false. The results for the children do not affect the return value; only the
        // final delete of this directory decides it.
        String fullPath = path + File.separator;
        com.solmetro.gd.file.File file = new com.solmetro.gd.file.File(fullPath);
        boolean success = false;
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                String childPath = child.getPath();
                // A child that is a plain file fails the directory check and returns false, so it
                // is removed here with deleteFile instead.
                if (!recursivelyRemoveDirectory(childPath)) {
                    deleteFile(childPath);
                }
            }
            // Runs only after the children have been handled, since a non-empty directory cannot
            // be deleted.
            success = file.delete();
        }
        return success;
    }

    @Override
    public boolean renameFile(@NotNull String source, @NotNull String destination) {
        com.solmetro.gd.file.File src = new com.solmetro.gd.file.File(source);
        // A missing source returns false without touching the destination.
        if (!src.exists()) {
            return false;
        }
        com.solmetro.gd.file.File dst = new com.solmetro.gd.file.File(destination);
        boolean renamed = false;
        try {
            // A SecurityException leaves renamed false, so refusals and ordinary failures look the
            // same to the caller.
            renamed = src.renameTo(dst);
        } catch (SecurityException se) {
        }
        return renamed;
    }

    @Override
    public boolean seekToFileOffset(@NotNull Object file, long offset) {
        try {
            FileHandle fileHandle = (FileHandle) file;
            // Moves the file pointer that later reads and writes start from.
            fileHandle.file.seek(offset);
            return true;
        } catch (IOException | ClassCastException e) {
            return false;
        }
    }

    @Override
    public boolean setFileLength(@NotNull Object file, long length) {
        try {
            FileHandle fileHandle = (FileHandle) file;
            // Can either truncate or extend the file.
            fileHandle.file.setLength(length);
            return true;
        } catch (IOException | ClassCastException e) {
            return false;
        }
    }

    @Override
    public boolean syncFile(@NotNull Object file) {
        // Always reports false; nothing is flushed here.
        return false;
    }

    @Override
    public int writeToFile(@NotNull Object file, @NotNull byte[] bytes) {
        try {
            FileHandle fileHandle = (FileHandle) file;

            fileHandle.file.write(bytes);
            // The whole array is either written or an exception is raised, so success always
            // reports bytes.length.
            return bytes.length;
        } catch (IOException | ClassCastException e) {
            return -1;
        }
    }

    /**
     * Opaque handle given to the SDK; each handle-based call casts its Object argument back to
     * this type.
     */
    public static final class FileHandle {

        public final SecureRandomAccessFile file;

        public FileHandle(@NotNull SecureRandomAccessFile gdRandomAccessFile) {
            file = gdRandomAccessFile;
        }
    }
}
