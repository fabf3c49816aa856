/*
 * Reactive mapping step that turns each incoming string into an Android Uri through Uri.parse.
 */
package app.cleanup;

import android.net.Uri;

import io.reactivex.functions.Function;

public final class UriParser<T, R> implements Function {
    public static final UriParser INSTANCE = new UriParser();

    @Override
    public Object apply(Object o) {
        String str = (String) o;
        return Uri.parse(str);
    }
}
