package app.tags;

/**
 * Callback without arguments.
 */
public interface Callback {
  /**
   * Signals a change without saying what changed.
   */
  void onChanged();
}
