/*
 * Callback contract that receives a folder id and an item whenever that item is added to or
 * removed from the folder.
 */
package app.database2;

public interface ChangeListener<D> {
    void onAdded(int folderId, D newItem);

    void onRemoved(int folderId, D oldItem);
}
