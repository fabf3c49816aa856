/*
 * Maps a String in one of two ways, picked by the fixed mode as an RxJava Function: mode 0
 * linkifies it with a single UemStoreLinkRule, mode 1 escapes it with ECMAScript escaping.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import org.apache.commons.lang3.StringEscapeUtils;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import app.html.spans.UemStoreLinkRule;
import app.html.spans.UrlUtils;

public final class StringMapper<T, R> implements Function {
    public static final StringMapper primary = new StringMapper<>(0);
    public static final StringMapper secondary = new StringMapper<>(1);

    // Selects which mapping this instance applies.
    public final int mode;

    public StringMapper(int i2) {
        this.mode = i2;
    }

    @Override
    public final Object apply(final Object obj) {
        final int mode = this.mode;
        if (mode == 0) {
            // A non-String input fails this cast with ClassCastException.
            final String it = (String)obj;
            // A null input fails here, before either mapping runs.
            Intrinsics.checkNotNullParameter(it, "it");
            return UrlUtils.linkify(it, CollectionsKt.listOf(new UemStoreLinkRule()));
        } else if (mode == 1) {
            final String it2 = (String)obj;
            Intrinsics.checkNotNullParameter(it2, "it");
            return StringEscapeUtils.escapeEcmaScript(it2);
        } else {
            // Any mode other than 0 or 1 makes every call throw NullPointerException.
            throw null;
        }
    }
}
