/*
 * Walks an HTML string, alternating text runs and tags. Each text run outside a skip tag is given
 * to every linkifier, and the spans they find are sorted and replaced by their HTML. An opening
 * skip tag suspends linkifying until a closing tag with the same name. Tags are copied unchanged.
 */
package app.html.spans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Turns the links that linkifiers find in the text of an HTML fragment into anchors; markup and
 * the text inside the linkifiers' skip tags stay as they are.
 */
public final class UrlUtils {

  public static final UrlUtils INSTANCE = new UrlUtils();

  /**
   * Finds links in plain text and writes each as HTML.
   */
  public interface Linkifier {
    /**
     * Tag names are compared exactly with lowercased parsed names, so they must be lowercase to
     * match.
     */
    String[] getSkipTags();

    boolean addSpans(String text, List<LinkSpan> spans);

    String toHtml(String text, LinkSpan span);
  }

  private UrlUtils() {
  }

  /** The url as the value of a quoted href attribute. */
  public String forHref(String url) {
    // & is replaced first so the entities added afterwards are not escaped again.
    return url.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
  }

  public static String linkify(String html, List<? extends Linkifier> linkifiers) {
    StringBuilder out = new StringBuilder(html.length());
    String skipping = null;
    int pos = 0;
    while (pos < html.length()) {
      int tagStart = html.indexOf('<', pos);
      int textEnd = tagStart < 0 ? html.length() : tagStart;
      String text = html.substring(pos, textEnd);
      out.append(skipping == null ? linkifyText(text, linkifiers) : text);
      if (tagStart < 0) {
        break;
      }
      int tagEnd = html.indexOf('>', tagStart);
      // An unclosed tag runs to the end of the input, so in "a<b" the part "<b" is copied as a
      // tag.
      tagEnd = tagEnd < 0 ? html.length() : tagEnd + 1;
      String tag = html.substring(tagStart, tagEnd);
      String name = tagName(tag);
      // A self-closing tag such as <br/> has no content, so it never starts skipping.
      if (skipping == null && !tag.startsWith("</") && !tag.endsWith("/>") && isSkipTag(name, linkifiers)) {
        skipping = name;
      } else if (skipping != null && tag.startsWith("</") && skipping.equals(name)) {
        skipping = null;
      }
      out.append(tag);
      pos = tagEnd;
    }
    return out.toString();
  }

  private static String tagName(String tag) {
    // The name follows "<" or "</" and spans letters and digits, lowercased; "<A href=x>" gives
    // "a".
    int i = tag.startsWith("</") ? 2 : 1;
    int j = i;
    while (j < tag.length() && Character.isLetterOrDigit(tag.charAt(j))) {
      j++;
    }
    return tag.substring(i, j).toLowerCase(Locale.ROOT);
  }

  private static boolean isSkipTag(String name, List<? extends Linkifier> linkifiers) {
    for (Linkifier linkifier : linkifiers) {
      for (String skip : linkifier.getSkipTags()) {
        if (skip.equals(name)) {
          return true;
        }
      }
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  private static String linkifyText(String text, List<? extends Linkifier> linkifiers) {
    List<LinkSpan> spans = new ArrayList<>();
    for (Linkifier linkifier : linkifiers) {
      linkifier.addSpans(text, spans);
    }
    if (spans.isEmpty()) {
      return text;
    }
    Collections.sort(spans, new LinkSpan.SpanComparator());
    StringBuilder out = new StringBuilder();
    int pos = 0;
    for (LinkSpan span : spans) {
      // A span starting before the end of the last kept span overlaps it and is dropped. For
      // example, with 0-10 kept, a span at 5-12 is skipped.
      if (span.start < pos) {
        continue;
      }
      // Copies the plain text before the span, then lets the linkifier that found it write the
      // span's HTML.
      out.append(text, pos, span.start).append(span.source.toHtml(text, span));
      pos = span.end;
    }
    return out.append(text.substring(pos)).toString();
  }
}
