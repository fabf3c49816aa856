package app.html.spans;

import java.util.Comparator;
import java.util.List;

/**
 *   Represents a found link/URL or handler span in a converted text 
 */
public class LinkSpan {

  /** Start character offset */
  public int start;

  /** End character offset */
  public int end;

  /** Linkifier handling that is related to that span */
  public UrlUtils.Linkifier source;

  /**
   * Create a new span
   *
   * @param spans List where that new span will be added
   * @param start Position of the beginning of that span
   * @param end Position of the end of that span
   * @param source Linkifier handling that is related to that span
   *
   * @return The created span
   */
  public static LinkSpan addSpan(List<LinkSpan> spans, int start, int end, UrlUtils.Linkifier source) {
    LinkSpan span = new LinkSpan();
    span.start = start;
    span.end = end;
    span.source = source;
    // The span is added to the end of the caller's list unsorted. Sort with SpanComparator when
    // order matters.
    spans.add(span);
    return span;
  }

  /**
   * Comparator that compares start offsets of two spans.
   * To be used to sort a list of spans by the character offset.
   */
  public static class SpanComparator implements Comparator {
    /**
     * This is a raw comparator, so anything other than a LinkSpan throws ClassCastException. Nulls
     * sort first.
     */
    public int compare(Object span1, Object span2) {
      LinkSpan s1 = (LinkSpan)span1;
      LinkSpan s2 = (LinkSpan)span2;
      if (s1 == null && s2 == null) {
        return 0;
      } else if (s1 == null) {
        // Nulls first
        return -1;
      } else if(s2 == null) {
        // Nulls first
        return 1;
      } else {
        if (s1.start < s2.start) {
          return -1;
        } else if (s1.start == s2.start) {
          return 0;
        } else {
          return 1;
        }
      }
    }
  }

}
