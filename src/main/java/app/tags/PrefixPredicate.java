package app.tags;

import java.util.function.Predicate;

/**
 * An implementation of the {@link Predicate} interface that checks if a given {@link String} starts
 * with a specific prefix.
 */
public final class PrefixPredicate
  implements Predicate<String> {
  // The prefix to check for.
  public final String prefix;

  /**
   * Constructs a new instance with the given prefix.
   *
   * @param prefix the {@link String} to check for as the prefix.
   */
  public PrefixPredicate(final String prefix) {
    this.prefix = prefix;
  }

  /**
   * Returns {@code true} if the given {@link String} starts with the prefix of this instance.
   *
   * @param s the {@link String} to check for the presence of the prefix.
   * @return {@code true} if the given {@link String} starts with the prefix of this instance,
   *         {@code false} otherwise.
   */
  @Override
  public boolean test(final String s) {
    // Case-sensitive. A null s or a null prefix throws NullPointerException, and an empty prefix
    // matches every string.
    return s.startsWith(prefix);
  }
}
