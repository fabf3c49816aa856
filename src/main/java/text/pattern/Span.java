/*
 * Holds start and end offsets that are fixed at construction.
 */
package text.pattern;

public class Span {
  public final int start;
  public final int end;
  public Span(String s, int start, int end) {
    this.start = start;
    this.end = end;
  }
  
}
