package unnamed;

import app.html.spans.UemStoreLinkRule;
import app.html.spans.UrlUtils;
import b.d.a.a.b.n.b_2;
import app.util.i_2;

public final class StringMapper<T, R> implements f.a.k.c {
    public static final StringMapper primary = new StringMapper<>(0);
    public static final StringMapper secondary = new StringMapper<>(1);

    // Selects which mapping this instance applies.
    public final int mode;

    public StringMapper(int i2) {
        this.mode = i2;
    }

    @Override
    public final Object b(final Object obj) {
        final int mode = this.mode;
        if (mode == 0) {
            final String it = (String)obj;
            i_2.d(it, "it");
            // Each call builds a new UemStoreLinkRule, so no rule instance is shared between
            // strings.
            return UrlUtils.linkify(it, b_2.N0(new UemStoreLinkRule()));
        } else if (mode == 1) {
            final String it2 = (String)obj;
            i_2.d(it2, "it");
            return l.a.a.c.a.a(it2);
        } else {
            // Throwing null raises NullPointerException for any mode besides 0 and 1.
            throw null;
        }
    }
}
