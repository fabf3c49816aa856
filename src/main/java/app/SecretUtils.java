package app;

import kotlin.Lazy;
import kotlin.LazyKt;

import util.secure.Secret;

public final class SecretUtils {
    /** The key of an empty password. */
    public static final Lazy<String> emptyKey = LazyKt.lazy(() -> new Secret(new char[0]).key);
}
