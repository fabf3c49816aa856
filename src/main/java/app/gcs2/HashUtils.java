/*
 * Hashes raw bytes with SHA-256 into a 32-byte digest.
 */
package app.gcs2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest of account ids (SHA-256).
 */
public final class HashUtils {
    public static byte[] hash(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-256, so this wraps a checked exception
            // that should not occur.
            throw new IllegalStateException(e);
        }
    }
}
