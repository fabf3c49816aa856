/*
 * Contract for closing a resource quietly and for copying an input stream's text into a writer.
 */
package io.file;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

public interface StreamUtils {
    void close(Closeable closeable);
    void copy(InputStream is, Writer writer) throws IOException;
}
