/*
 * Shared predicate that matches id values with two Outlook/AOL prefixes or one exact header id; a
 * null value throws.
 */
package app.gcs2;

public final class OutlookQuoteFilter implements Filter2 {
    public static final OutlookQuoteFilter INSTANCE = new OutlookQuoteFilter();

    @Override
    public final boolean accept(Object obj) {
      String s = ((String)obj);
      return s.startsWith("AOLMsgPart") || s.startsWith("OLK_SRC_BODY_SECTION") || "_original_msg_header".equals(s);
    }
}
