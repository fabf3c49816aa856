package text.pattern;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps one text together with a link matcher and a phone matcher over it. Each matcher advances
 * through the same string independently.
 */
public class TextScanner {


  /**
   * Matches an opening a tag that has an href, up to the nearest closing a tag. The lazy [\s\S]+?
   * lets a match cross line breaks but end at the first close.
   */
  public static final Pattern LINK_PATTERN = Pattern.compile(
      "<\\s*a[^>]*\\s+href\\s*=[\\s\\S]+?<\\s*/\\s*a\\s*>",
      Pattern.CASE_INSENSITIVE );
  
  /**
   * The lookbehind and the final lookahead reject numbers glued to lowercase letters, digits,
   * slashes, dots or hyphens. The pattern has no CASE_INSENSITIVE flag, so uppercase neighbours do
   * not block a match. A leading plus may also appear as &#43;.
   */
  public static final Pattern PHONE_PATTERN = Pattern.compile(
      "(?<![a-z0-9/.-])((" //no match when preceded by any of these
      + "\\(?(\\+|&#43;)?\\d{0,3} ?"
      + "[- .]{0,2}\\(\\d{3,4}\\)"
      + "[- .]{0,2}\\d{3,4}"
      + "[- .]{0,2}\\d{2,4}"
      + ")|(\\(?(\\+|&#43;)?\\(?\\d{1,3}\\)?[- .])?"
      + "\\d{3,4}[- .]?\\d{2,4}[- .]?\\d{2,5}"
      + "|\\(?(\\+|&#43;)?\\(?\\d{2}\\)?[- .]?\\d{2}[- .]?\\d{5}[- .]?\\d{4}" 
      + "|\\(?(\\+|&#43;)?\\(?\\d{1,3}\\)?[- .]\\d{1,2}"
      + "[- .]\\d{2,3}[- .]?\\d{2,5}([- .]?\\d{1,5})?([- .]?\\d{2})?"
      + "|\\(?(\\+|&#43;)?\\(?\\d{1,4}\\)?[- .]?\\d{7,10}"
      + "|\\(?(\\+|&#43;)?\\(?\\d{2,3}\\)?[- .]?\\d{4}[- .]?\\d{4}"
      + "|\\(?(\\+|&#43;)?\\(?\\d{3}\\)?[- .]?\\d{4}"
      + "|\\(?(\\+|&#43;)?\\(?\\d{3}\\)?[- .]?\\d{3}[- .]?\\d{3}" 
      + "|\\(?(\\+|&#43;)?\\(?\\d{1,4}\\)?[- .]\\d{11}"
      + "|\\(?(\\+|&#43;)?\\d{0,2}[- .(]{0,2}(\\d[- .)]{0,2})?"
      + "\\d{3,4}[- .]?/"  //absolutely needs a '/'
      + "[- .]?\\d{2,4}[- .]?\\d{2,4}"
      + ")"
      + "(?![a-z0-9])"); //stop when there is a trailing digit or char

  /**
   * The day is never checked against the month, so 2021-02-31 matches. When both are possible, the
   * day-first branch wins: 03/04/2020 reads as day 03.
   */
  public static final Pattern DATE_PATTERN= Pattern.compile(
      "(19|20)\\d\\d[- /.](0[1-9]|1[012])[- /.](0[1-9]|[12][0-9]|3[01])"
      + "|(0[1-9]|[12][0-9]|3[01])[- /.](0[1-9]|1[012])[- /.](19|20)\\d\\d"
      + "|(0[1-9]|1[012])[- /.](0[1-9]|[12][0-9]|3[01])[- /.](19|20)\\d\\d");

  public String text;
  public LinkMatcher linkMatcher;
  public PhoneMatcher phoneMatcher;
  
  public TextScanner(String text) {
    super();
    this.text = text;
    this.linkMatcher = new LinkMatcher( text );
    this.phoneMatcher = new PhoneMatcher( text );
    
  }


  public static class LinkMatcher {
    public Matcher matcher;
    public LinkMatcher(String str) {
      super();

      this.matcher = LINK_PATTERN.matcher( str );
    }

    /**
     * Both offsets stay -1 until the first successful find. A failed find only clears found and
     * leaves the last offsets as they were.
     */
    public int start = -1;
    public int end = -1;
    public boolean found = false;
    public void find() {
      if ((found = matcher.find())) {
        start = matcher.start();
        end = matcher.end();
      }

    }


  }

  public static class PhoneMatcher {
    public Matcher matcher;
    public PhoneMatcher(String str) {
      super();
      this.matcher = PHONE_PATTERN.matcher( str );
    }
    public int start = 0;
    public int end = 0;

  }
}
