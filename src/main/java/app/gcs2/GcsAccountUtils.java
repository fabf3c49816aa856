/*
 * Resolves a stable account name for an identifier and memoises it per identifier in a static map.
 * The first AccountManager account of the given type is used when its name equals the identifier
 * or its hashed form. Otherwise, including when there are no accounts, the hashed form is used.
 */
package app.gcs2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.text.TextUtils;

import com.solmetro.utils.Application;

import java.util.HashMap;
import java.util.Map;

public final class GcsAccountUtils {
    /**
     * Unbounded and never cleared here; entries persist for the process lifetime, so later account
     * changes are not seen for an identifier already cached.
     */
    public static Map<String, String> accountCache = new HashMap();

    public static String getAccountName(String nsid, String accountType) {
        // A cached null cannot be told apart from a miss, so an empty identifier, which hashes to
        // null, is resolved again on every call.
        String result = accountCache.get(nsid);
        if (result == null) {
            AccountManager accountManager = AccountManager.get(Application.secureContext);
            Account[] accountsByType = accountManager.getAccountsByType(accountType);
            Account account = null;
            // When several accounts exist only index 0 is examined; the others are never compared.
            if (!(accountsByType == null || accountsByType.length <= 0)) {
                if (accountsByType.length > 1) {
                    AppLog.logVerboseMessage(GcsAccountUtils.class, "libgcs", "More than one account, returning first one");
                }
                account = accountsByType[0];
            } else {
                AppLog.logVerboseMessage(GcsAccountUtils.class, "libgcs", "GCSUtils - no AccountManager account?");
            }
            if (account == null) {
                result = hashedAccountId(nsid);
            } else if (account.name.equals(nsid) || (account.name.equals(hashedAccountId(nsid)) || account.name.equals(hashedAccountId(nsid)))) {
                result = account.name;
            } else {
                result = hashedAccountId(nsid);
            }
            accountCache.put(nsid, result);
        }
        return result;
    }

    /**
     * Builds prefix, a dash, then the base64 of HashUtils.hash of the string's default-charset
     * bytes; null or empty input gives null.
     */
    public static String hashedAccountId(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        byte[] digest = HashUtils.hash(str.getBytes());
        String encodedId = com.google.common.io.BaseEncoding.base64().encode(digest);
        // prefix plus at most 12 characters of the encoded hash
        StringBuilder builder = new StringBuilder(GcsConfig.accountPrefix);
        builder.append('-');
        // For example, a 44-character base64 digest keeps only its first 12 characters, so the
        // result is prefix plus 13 characters.
        if (encodedId.length() <= 12) {
            builder.append(encodedId);
        } else {
            builder.append(encodedId.substring(0, 12));
        }
        return builder.toString();
    }
}
