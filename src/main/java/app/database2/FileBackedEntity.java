/*
 * Mirrors one text column of a ContentValues row into a file. Subclasses name the file-name and
 * body columns and map the row to a file Uri, and FileStorage does the I/O. readBody loads the
 * file's text; writeBody creates the file when it is missing and then writes the body column's
 * bytes. Both methods leave storage alone when the name column is empty.
 */
package app.database2;

import android.content.ContentValues;
import android.net.Uri;

import app.gcs2.AppLog;
import app.io.FileStorage;

import java.io.IOException;
import java.nio.charset.Charset;

public abstract class FileBackedEntity
{
    public final ContentValues values;
    public final FileStorage storage;

    public abstract String getNameColumn();
    public abstract String getBodyColumn();
    public abstract Uri getFileUri(ContentValues values);

    public FileBackedEntity(final FileStorage storage, final ContentValues values)
    {
        this.storage = storage;
        this.values = values;
    }

    public boolean bodyFileExists()
    {
        // The Uri is derived from the current values on each call, so changing the values changes
        // which file is checked.
        final String path = getFileUri(values).getPath();
        return storage.fileExists(path);
    }

    public String getFileName()
    {
        return values.getAsString(getNameColumn());
    }

    public String readBody()
    {
        String body = null;
        // Returns null when StringUtils.isNotEmpty rejects the name or the file is missing; a null read
        // gives an empty string.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(getFileName()) && bodyFileExists())
        {
            final Uri uri = getFileUri(values);
            body = storage.readString(uri, Charset.defaultCharset());
            if (body == null)
                body = "";
        }
        return body;
    }

    public Uri writeBody()
    {
        Uri uri = null;
        // Requires both the body column key, even with a null value, and a non-empty file name;
        // otherwise it returns null without touching storage.
        if (values.containsKey(getBodyColumn()) && org.apache.commons.lang3.StringUtils.isNotEmpty(getFileName()))
        {
            if (!bodyFileExists())
            {
                boolean hasCreated = false;
                try
                {
                    final Uri fileUri = getFileUri(values);
                    hasCreated = storage.createFile(fileUri);
                } catch (IOException e)
                {
                    AppLog.logInfoWithThrowable(this, "synk", "Cannot create body file", e);
                }

                // Returns null if file creation reported false or threw IOException.
                if (!hasCreated)
                    return uri;
            }
            String body = null;
            if (values.containsKey(getBodyColumn()))
                body = values.getAsString(getBodyColumn());
            // A null stored body is written as an empty file.
            if (body == null)
                body = "";
            // getBytes uses the platform default charset, the same one readBody decodes with. The
            // Uri that storage returns becomes the result.
            uri = storage.writeBytes(getFileUri(values), body.getBytes());
        }
        return uri;
    }
}
