package app.gcs2;

/**
 * Container settings the account names are built from.
 */
public final class GcsConfig {
    /** Prefix of the hashed account ids, before the dash. */
    public static String accountPrefix = AppConstants.accountType;
}
