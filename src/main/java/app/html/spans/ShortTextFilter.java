/*
 * Predicate that accepts strings shorter than 256 characters; the shared INSTANCE holds no state.
 */
package app.html.spans;

import java.util.function.Predicate;

public final class ShortTextFilter implements Predicate<String> {

  public static final ShortTextFilter INSTANCE = new ShortTextFilter();

  @Override
  public final boolean test(final String s) { return s.length() < 256; }

}
