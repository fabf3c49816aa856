package app.tags;

/**
 * Implemented by views that are told whether they show the first item.
 */
public interface FirstItemListener {
  /**
   * True only for the view at adapter position 0.
   */
  void setFirstItem(boolean isFirstItem);
}
