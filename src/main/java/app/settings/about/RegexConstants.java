package app.settings.about;

/**
 * Provides constants common to regular expressions.
 *
 */
public final class RegexConstants
{
    /**
     * Matches the characters '_', '%' and '@'.
     */
    public static final i.o.b_2 sanitizePattern=new i.o.b_2("[_%@]");
}
