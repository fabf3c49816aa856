/*
 * Reactive mapping step that passes each string through HtmlSanitizer.sanitize with the flag set
 * to true and emits the result.
 */
package app.cleanup;

import app.gcs2.HtmlSanitizer;

import io.reactivex.functions.Function;

public final class PathMapper<T, R> implements Function {
    public static final PathMapper INSTANCE = new PathMapper();

    @Override
    public Object apply(Object o) {
        String str = (String) o;
        return HtmlSanitizer.sanitize(str, true);
    }
}
