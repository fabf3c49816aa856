package app.folder.select;

import android.content.Context;

import app.tree.adapter.NodeCallbacks;
import app.tree.adapter.TreeAdapter;
import app.tree.binder.NodeBinder;
import app.ui.drawer.model.FolderNode;

/**
 * Adapter that holds all the children that will be displayed on the Folder List.
 * @see TreeAdapter for most of the functionality.
 */
public final class SelectFolderAdapter
        extends TreeAdapter<FolderNode, NodeCallbacks<FolderNode>> {

    /**
     * Has a private constructor and no members; this is its only instance.
     */
    public static final Companion Companion = new Companion();

    /**
     * Constructor that will create an adapter for the folder selection.
     *
     * @param context Context for the access to resources and models.
     * @param onNodeClick Delegate to handle which item was clicked.
     * @param selectedFolderId Server id of the folder to show as selected.
     */
    public SelectFolderAdapter(Context context, NodeCallbacks<FolderNode> onNodeClick, String selectedFolderId) {
        // The selected id reaches the renderer only through the factory; the adapter keeps no
        // copy.
        super(context, onNodeClick, new FolderRendererFactory<>(context, selectedFolderId));
    }

    /**
     * When the library calls for the creation of a new row, create a new view holder.
     */
    @Override
    public NodeBinder<FolderNode, NodeCallbacks<FolderNode>> createBinder() {
        // SelectedFolderRenderer casts its binder to FolderViewHolder, so this must return one. A
        // new holder per call means no view state is shared between rows.
        return new FolderViewHolder();
    }

    /* Companion class for the SelectFolderAdapter */
    public static final class Companion {
        private Companion() {
        }
    }
}
