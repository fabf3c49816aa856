/*
 * Kotlin zero-argument lambda that builds its string by converting a char array to bytes with
 * ByteUtils and back. It wipes the intermediate byte array once the conversion finishes.
 */
package app.artifex;

import app.support.core.internal.util.common.ByteUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LazyStringSupplier extends Lambda<String> implements Function0<String> {

    public static final LazyStringSupplier INSTANCE = new LazyStringSupplier();

    public LazyStringSupplier() {
        super(0);
    }

    @Override
    public final String invoke() {
        char[] chars = "".toCharArray();
        byte[] bytes = null;
        try {
            bytes = ByteUtils.toBytes(chars);
            return ByteUtils.fromBytes(bytes);
        } finally {
            // The finally block runs even when fromBytes throws, so the byte buffer is wiped on
            // both the success path and the failure path.
            ByteUtils.wipe(bytes);
        }
    }
}
