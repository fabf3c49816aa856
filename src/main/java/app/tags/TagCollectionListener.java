package app.tags;

/**
 * Listener for a collection of tags.
 * @param <T> the type of the element in the collection.
 */
public interface TagCollectionListener<T> {
  /**
   * Added, removed and changed are each reported one element at a time.
   */
  void onItemAdded(T tag);

  void onItemRemoved(T tag);

  void onItemChanged(T tag);
}
