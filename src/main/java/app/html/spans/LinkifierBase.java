package app.html.spans;

/**
 * Base for a {@link UrlUtils.Linkifier}. 
 * 
 */
public abstract class LinkifierBase implements UrlUtils.Linkifier {
  
  /**
   * getSkipTags hands out this array itself, so a write into it changes the result for every
   * linkifier.
   */
  public static final String[] SKIP_TAGS = new String[] { "a", "title", "script", "style", "applet", "head" };

  /**
   * Returns an array of HTML tag name(s) that is/are not to be touched by search and conversion
   *
   * @return Array of HTML tags that must not be touched
   */
  @Override
  public String[] getSkipTags() {
    return SKIP_TAGS;
  }

  /**
   * Returns matched text for that span
   * @param text Plain text
   * @param span If null (that means no match), the whole text is returned; else the substring that matched is returned
   * @return Plain text matched by that span, or whole text if span is null
   */
  public String spanText(String text, LinkSpan span) {
    if (span == null) {
      return(text);
    }
    // The offsets must satisfy 0 <= start <= end <= text.length(), or substring throws.
    return(text.substring(span.start, span.end));
  }

}
