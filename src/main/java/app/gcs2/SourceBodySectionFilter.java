package app.gcs2;

/** Filter to determine if a section is an OLK_SRC_BODY_SECTION
 */

public final class SourceBodySectionFilter implements Filter2
{
    /* Test to see if this section name starts with OLK_SRC_BODY_SECTION.
     * The input is expected to be a String.
     */
    @Override
    public final boolean accept(final Object input)
    {
        // A non-String input throws ClassCastException and null throws NullPointerException. The
        // test is case-sensitive and matches only a prefix.
        final String text = (String)input;
        final boolean back = HtmlSanitizer.quoteFound;
        return text.startsWith("OLK_SRC_BODY_SECTION");
    }

    public static final SourceBodySectionFilter INSTANCE = new SourceBodySectionFilter();

}
