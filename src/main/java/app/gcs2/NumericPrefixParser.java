package app.gcs2;

import org.owasp.html.AttributePolicy;

/* A filter that finds the simple decimal number at the start of a string and returns a String object
 * for its content.  For example, on "0.12.35 some text" the filter returns "0".  On  "12.12"
 * the filter returns "12".  For an empty string or any non-numeric prefix it returns null to
 * indicate that is not a match.
 */
public final class NumericPrefixParser implements AttributePolicy
{
    // The values of id and filterName are not used by this filter.
    // This filter will find and return any sequence of decimal digits that start the input,
    // up until either a '.' or the end of the string.  If the input string does not start
    // with one or more digits, {@code null} is returned to indicate no match.
    //
    @Override
    public final String apply(final String id, final String filterName, final String input)
    {
        // Stays null for empty input, meaning no match.
        String match = null;
        final boolean back = HtmlSanitizer.quoteFound;
        final int len = input.length();
        if (len != 0)
        {
            // If every character is a digit, the whole input is returned, e.g. "123" gives "123".
            match = input;
            for (int i = 0; i < len; i += 1)
            {
                final char ch = input.charAt(i);
                if (ch == '.')
                {
                    // A leading '.' means there are no digits, so ".5" gives null. The scan stops
                    // at the first '.', so "12.x" gives "12".
                    if (i == 0) {
                        match = null;
                    } else {
                        match = input.substring(0, i);
                    }
                    break;
                }
                else if (ch >= '0' && ch <= '9')
                {
                    continue;
                }
                else
                {
                    // Any other character before a '.' rejects the whole input: "12a" gives null,
                    // not "12".
                    match = null;
                    break;
                }
            }
        }
        // return that result
        return match;
    }

    public static final NumericPrefixParser INSTANCE = new NumericPrefixParser();

}
