/*
 * Implements StreamUtils: close drops checked failures from closing, and copy decodes a byte
 * stream as UTF-8 text and writes it to a writer.
 */
package io.file;

import com.google.common.io.CharStreams;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;

public class StreamUtilsImpl implements StreamUtils {

    @Override
    public void close(final Closeable closeable) {
        // A null argument does nothing.
        if (null != closeable) {
            try {
                closeable.close();
            }
            catch (RuntimeException runtimeException) {
                // Rethrown before the general catch, so only checked exceptions such as
                // IOException are dropped.
                throw runtimeException;
            }
            catch (Exception accepted) {
                // Intentionally allowed to fall through.
            }
        }
    }

    @Override
    public void copy(final InputStream is, final Writer writer) throws IOException {
        // The whole stream is buffered in memory and then written in one call. Neither stream is
        // closed and the writer is not flushed here, so the caller owns both.
        final InputStreamReader reader = new InputStreamReader(is, "UTF-8");
        final StringBuilder inputString = new StringBuilder();
        CharStreams.copy(/* source */ reader, /* target */ inputString);
        writer.write(inputString.toString());
    }
}
