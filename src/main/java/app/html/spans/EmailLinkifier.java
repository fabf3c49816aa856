/*
 * Finds email addresses with Android's EMAIL_ADDRESS pattern, adds one LinkSpan per match tagged
 * with this linkifier, and renders a span as a mailto anchor that shows the address.
 */
package app.html.spans;

import android.util.Patterns;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Searches for email links. 
 */
public class EmailLinkifier extends LinkifierBase {
  
  @Override
  public boolean addSpans(String text, List<LinkSpan> spans) {
    int start = 0, end = 0;
    boolean emailfound = false;
    Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(text);
    while (emailMatcher.find()) {
      start = emailMatcher.start();
      end = emailMatcher.end();
      LinkSpan.addSpan(spans, start, end, this);
      emailfound = true;
    }
    return(emailfound);
  }
  

  @Override
  public String toHtml(String text, LinkSpan span) {
    // A null span makes spanText return the whole text, so all of it becomes the address.
    String link = spanText(text, span);
    StringBuilder sb = new StringBuilder();
    sb.append("<a href='").append("mailto:").append(link).append("'>").append(link).append("</a>");
    return(sb.toString());
  }

}
