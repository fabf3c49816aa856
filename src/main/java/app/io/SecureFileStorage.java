/*
 * Maps Android Uris to paths under a "/securestore" tree, or uses a file-scheme Uri's own path,
 * and does reads, writes, existence checks and deletes through the com.solmetro.gd.file classes.
 * resolvePath turns a Uri into a path string, and resolveFile wraps that path in a file and can
 * create it. Most public operations go through these two. Reads go through readToStream, which
 * buffers the whole file in memory, and temp entries live under "/securetmp".
 */
package app.io;

import org.apache.commons.io.FilenameUtils;
import android.net.Uri;
import android.text.TextUtils;

import app.artifex.AttachmentUtils;
import app.gcs2.AppLog;

import com.solmetro.gd.file.FileInputStream;
import com.solmetro.gd.file.FileOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Files system located inside "securestore" directory
 */
public class SecureFileStorage implements FileStorage {

    public static final char SEPARATOR = File.separatorChar;
    public static final String logTag = SecureFileStorage.class.getSimpleName();

    @Override
    public boolean createFile(Uri uri) throws IOException {
        // Resolves without create, so no directories are made here; the parent is made just below,
        // before the file itself.
        String path = resolvePath(uri, false);
        com.solmetro.gd.file.File newFile = new com.solmetro.gd.file.File(path);
        File parent = newFile.getParentFile();
        if (parent != null) {
            com.solmetro.gd.file.File parentDir = new com.solmetro.gd.file.File(parent.getPath());
            // mkdirs runs only when the parent is missing, and if it fails createNewFile is
            // skipped and false is returned.
            boolean parentReady = parentDir.exists() || parentDir.mkdirs();
            return parentReady && newFile.createNewFile();
        } else {
            return newFile.createNewFile();
        }
    }

    @Override
    public File getFile(Uri uri) {
        return resolveFile(uri, false);
    }

    @Override
    public InputStream openInputStream(File f) throws FileNotFoundException {
        return new FileInputStream(f);
    }

    @Override
    public byte[] readBytes(Uri uri) {
        ByteArrayOutputStream stream = readToStream(uri);
        // Null means the file was missing or could not be read; an empty file gives an empty
        // array.
        return stream != null ? stream.toByteArray() : null;
    }

    @Override
    public String readString(Uri uri, Charset charset) {
        ByteArrayOutputStream stream = readToStream(uri);
        try {
            // Decodes the whole buffered content by charset name; an unsupported name is logged
            // and yields null.
            return stream != null ? stream.toString(charset.name()) : null;
        } catch (UnsupportedEncodingException e) {
            AppLog.logInfoTagged(logTag, "Failed read data", e);
            return null;
        }
    }

    @Override
    public Uri writeBytes(Uri fileUri, byte[] data) {
        // Passing true makes missing directories and an empty file first, so writing to a new Uri
        // works; null here means creation failed.
        com.solmetro.gd.file.File file = resolveFile(fileUri, true);

        if (file == null) {
            return null;
        }

        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(data);
            output.flush();
        } catch (IOException io) {
            AppLog.logInfoTagged(logTag, "Failed write data", io);
            return null;
        }

        // A file-scheme Uri is returned unchanged; any other is rebuilt as a file-scheme Uri with
        // the same authority and the resolved file's absolute path.
        return "file".equals(fileUri.getScheme()) ? fileUri : new Uri.Builder()
                .scheme("file")
                .authority(fileUri.getAuthority())
                .path(file.getAbsolutePath())
                .build();
    }

    @Override
    public boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new com.solmetro.gd.file.File(path).exists();
    }

    @Override
    public boolean exists2(Uri uri) {
        // Resolves without create, so a check never makes directories; a null Uri gives false.
        return uri != null && new com.solmetro.gd.file.File(resolvePath(uri, false)).exists();
    }

    @Override
    public boolean delete(Uri uri) {
        com.solmetro.gd.file.File f = resolveFile(uri, false);
        return f != null && f.delete();
    }

    @Override
    public String getAbsolutePath(Uri uri) {
        com.solmetro.gd.file.File f = resolveFile(uri, false);
        return f != null ? f.getAbsolutePath() : null;
    }

    @Override
    public boolean isSecurePath(String path) {
        // Only a string prefix check; the path is neither resolved nor checked for existence.
        return !TextUtils.isEmpty(path)
                && (path.startsWith("/securestore") || path.startsWith("/securetmp"));
    }

    @Override
    public String readText(Uri uri) {
        return readString(uri, Charset.defaultCharset());
    }

    @Override
    public Uri saveAttachment(byte[] bytes, String name) {
        Uri fileUri = AttachmentUtils.attachmentProviderUri;
        StringBuilder fileName = new StringBuilder();
        // Joins LOCAL_ATTACHMENT, the name's hashCode (may be negative), '_', a random int, '.'
        // and the extension; a name with no extension leaves a trailing dot.
        fileName.append("LOCAL_ATTACHMENT").append(name.hashCode()).append('_').append(AttachmentUtils.secureRandom.nextInt()).append('.').append(FilenameUtils.getExtension(name));
        // Adds "local" and the generated name as path segments; writeBytes then creates the
        // directories and file.
        fileUri = fileUri.buildUpon().appendPath("local").appendPath(fileName.toString()).build();

        return writeBytes(fileUri, bytes);
    }

    @Override
    public File getTempFile(String name) throws IOException {
        final com.solmetro.gd.file.File root = new com.solmetro.gd.file.File("/securetmp");
        if (!root.exists()) {
            root.mkdirs();
        }
        // mkdirs on this entry makes the requested name itself a directory under /securetmp, so a
        // directory is returned, not an empty file.
        com.solmetro.gd.file.File temp = new com.solmetro.gd.file.File(root, name);
        temp.mkdirs();
        return temp;
    }

    public final com.solmetro.gd.file.File resolveFile(Uri fileUri, boolean create) {
        if (fileUri == null) {
            return null;
        }
        // resolvePath gets the same create flag, so with create true it makes the directories for
        // every segment but the last.
        com.solmetro.gd.file.File file = new com.solmetro.gd.file.File(resolvePath(fileUri, create));
        if (!file.exists()) {
            if (create) {
                try {
                    // The parent is ensured again because resolvePath makes no directories for
                    // file-scheme Uris.
                    com.solmetro.gd.file.File parent = new com.solmetro.gd.file.File(file.getParent());
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    file.createNewFile();
                } catch (IOException e) {
                    AppLog.logInfoTagged(logTag, "Failed to create new file", e);
                    // Only an IOException from creation makes this return null.
                    return null;
                }
            } else {
                // Without create, a missing file maps to null, which the callers in this class
                // treat as absent.
                return null;
            }
        }

        return file;
    }


    public final String resolvePath(final Uri fileUri, boolean create) {
        // File-scheme Uris skip the secure store root and keep their own path.
        if ("file".equals(fileUri.getScheme())) {
            return fileUri.getPath();
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("/securestore");
        final String authority = fileUri.getAuthority();
        if (authority != null) {
            sb.append(SEPARATOR).append(authority);
        }
        for (String pathSegment : fileUri.getPathSegments()) {
            //create directory if it does not exists
            final com.solmetro.gd.file.File file = new com.solmetro.gd.file.File(sb.toString());
            if (create && !file.exists() && !file.mkdirs()) {
                AppLog.logInfoMessage(SecureFileStorage.class, logTag, "Failed to create directory");
            }
            sb.append(SEPARATOR).append(pathSegment);
        }
        return sb.toString();
    }


    public final ByteArrayOutputStream readToStream(Uri fileUri) {
        com.solmetro.gd.file.File file = resolveFile(fileUri, false);
        if (file == null) {
            return null;
        }
        final ByteArrayOutputStream output = new ByteArrayOutputStream();

        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            // Reads in 100 KB chunks until read returns 0 or -1.
            final byte[] buffer = new byte[100 * 1024];
            int length;
            while ((length = fileInputStream.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        } catch (IOException io) {
            AppLog.logInfoTagged(logTag, "Failed read data", io);
            return null;
        }

        // An empty file still returns an empty stream rather than null; the case is only logged.
        if (output.size() == 0) {
            AppLog.logInfoMessage(this, logTag, "Failed to read the file or read a 0-byte file");
        }

        return output;
    }
}
