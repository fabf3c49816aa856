/*
 * Helpers for attachment limits. One turns a size string ending in a two-letter unit into bytes,
 * and the other splits a comma list into trimmed entries.
 */
package app.artifex;

import android.net.Uri;

import java.security.SecureRandom;
import java.util.Locale;

public class AttachmentUtils
{
    public final static Uri attachmentProviderUri = Uri.parse("content://com.garrobex.gd.attachment.provider");

    public final static SecureRandom secureRandom = new SecureRandom();

    /**
     * Takes the last two characters as the unit. "5MB" gives 5 * 1024 * 1024 = 5242880 and "512KB"
     * gives 524288. Any other unit gives 10240 KB, which is 10485760. Strings shorter than two
     * characters or with non-numeric values throw.
     */
    public static long parseSizeLimit(String guidelineSize)
    {
        String units = guidelineSize.substring(guidelineSize.length() - 2).toLowerCase(Locale.ENGLISH);
        String value = guidelineSize.substring(0, guidelineSize.length() - 2);
        long resultMb;
        if (units.equalsIgnoreCase("mb")) {
            resultMb = Long.parseLong(value) * 1024;
        } else if (units.equalsIgnoreCase("kb")) {
            resultMb = Long.parseLong(value);
        } else {
            resultMb = 10240;
        }

        return resultMb * 1024;
    }

    public static String [] splitCommaList(String extensions)
    {
        // " pdf, doc " gives "pdf" and "doc"; String.split drops trailing empty entries.
        String [] result = extensions.split(",");
        for (int ii = 0; ii < result.length; ii++) {
            result[ii] = result[ii].trim();
        }
        return result;
    }
}
