package app.settings.about;

import kotlin.text.Regex;

/**
 * Provides constants common to regular expressions.
 *
 */
public final class RegexConstants
{
    /**
     * Matches the characters '_', '%' and '@'.
     */
    public static final Regex sanitizePattern=new Regex("[_%@]");
}
