/*
 * Shared predicate that matches four exact class values marking quoted mail blocks; a null value
 * matches none of them.
 */
package app.gcs2;

public final class GmailQuoteFilter implements Filter2 {
    public static final GmailQuoteFilter INSTANCE = new GmailQuoteFilter();

    @Override
    public final boolean accept(Object obj) {
        // A non-String argument fails this cast with ClassCastException.
        String str = ((String)obj);
        return "gmail_extra".equals(str) || "gmail_quote".equals(str) || "quote".equals(str) || "yahoo_quoted".equals(str);
    }
}
