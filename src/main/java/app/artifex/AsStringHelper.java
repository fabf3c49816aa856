/*
 * Holds a lazily computed string built from LazyStringSupplier, and converts a CharSource into a
 * String by appending each chunk it delivers.
 */
package app.artifex;

import app.support.core.internal.util.common.ByteUtils;

import kotlin.Lazy;

import lib.secure.data.chars.CharSource;

public final class AsStringHelper {

    public static final Lazy<String> lazyInstance = ByteUtils.lazy(LazyStringSupplier.INSTANCE);

    public static String asString(CharSource chars) {
        StringBuilder builder = new StringBuilder();
        // Chunks are appended in the order the source passes them to accept, so the result is
        // their concatenation.
        chars.read(new CharSource.Consumer() {
            @Override
            public final void accept(char[] cs) {
                builder.append(cs);
            }
        });
        String string = builder.toString();
        return string;
    }
}
