/*
 * Resolves a MIME type string for a given File.
 */
package app.sync4;

import java.io.File;

public interface FileMimeTypeResolver {
    public abstract String getMimeType(File file);
}
