/*
 * Writes a string, encoded as UTF-8, to a named file in the access temp directory and emits that
 * file's URI, as a reactive mapping step. The file is created first, then its bytes are written.
 */
package app.cleanup;

import android.net.Uri;

import app.io.FileStorage;

import io.reactivex.functions.Function;

import kotlin.text.Charsets;

import java.io.IOException;

public final class AccessTempWriter<T, R> implements Function {
    public final String fileName;

    public AccessTempWriter(String str) {
        this.fileName = str;
    }

    @Override
    public Object apply(Object o) throws IOException {
        String str = (String) o;
        // No slash is added here because accessTempDir already ends with the separator.
        Uri parse = Uri.parse(AccessTempCleaner.INSTANCE.accessTempDir() + this.fileName);
        AccessTempCleaner.INSTANCE.cache().createFile(parse);
        FileStorage<?, ?> cache = AccessTempCleaner.INSTANCE.cache();
        byte[] bytes = str.getBytes(Charsets.UTF_8);
        cache.writeBytes(parse, bytes);
        return parse;
    }
}
