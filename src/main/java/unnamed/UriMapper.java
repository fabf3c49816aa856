package unnamed;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import android.net.Uri;

import app.cleanup.AccessTempCleaner;

public final class UriMapper<T, R> implements Function {
    public static final UriMapper primary = new UriMapper<>(0);
    public static final UriMapper secondary = new UriMapper<>(1);

    // Selects which mapping this instance applies.
    public final int mode;

    /**
     * Only modes 0 and 1 map; any other mode is accepted here but makes every call to apply throw
     * NullPointerException.
     */
    public UriMapper(int i) {
        this.mode = i;
    }

    @Override
    public final Object apply(final Object obj) {
        final int mode = this.mode;
        if (mode == 0) {
            // Input must be a Uri, or the cast throws.
            final Uri it = (Uri)obj;
            Intrinsics.checkNotNullParameter(it, "it");
            return AccessTempCleaner.INSTANCE.cache().readText(it);
        } else if (mode == 1) {
            final Uri it2 = (Uri)obj;
            Intrinsics.checkNotNullParameter(it2, "it");
            return AccessTempCleaner.INSTANCE.cache().getAbsolutePath(it2);
        } else {
            throw null;
        }
    }
}
