/*
 * Draws one folder-tree row: the base NodeRenderer renders first, then the row's icon and text
 * colour are set by whether the node's folder server id equals the id given at construction. The
 * binder must be a FolderViewHolder, whose icons and colours come from its initView.
 */
package app.folder.select;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.Objects;

import app.tree.NodeListener;
import app.tree.adapter.NodeCallbacks;
import app.tree.adapter.NodeRenderer;
import app.tree.binder.NodeBinder;
import app.ui.drawer.model.FolderNode;

/**
 * Renders a node in the tree.
 * The selected folder is drawn with the selected icon and text color.
 */
public final class SelectedFolderRenderer extends NodeRenderer<NodeCallbacks<FolderNode>, FolderNode> {

    public final String selectedServerId;

    public SelectedFolderRenderer(@NonNull NodeListener<FolderNode> onExpandClicked, int indentation,
                                  String serverId) {
        super(onExpandClicked, indentation);
        selectedServerId = serverId;
    }

    @Override
    public void render(@NonNull FolderNode node,
                       @NonNull NodeBinder<FolderNode, NodeCallbacks<FolderNode>> nodeViewHolder,
                       @NonNull View rowView) {
        super.render(node, nodeViewHolder, rowView);
        FolderViewHolder folderViewHolder = (FolderViewHolder) nodeViewHolder;

        // Objects.equals compares by value and accepts null ids; both branches set icon and colour
        // so that a reused row view does not keep the selected look from an earlier node.
        if (Objects.equals(node.folderEntry.serverId, selectedServerId)) {
            folderViewHolder.imageView.setImageDrawable(folderViewHolder.folderSelectedIcon);
            folderViewHolder.textView.setTextColor(folderViewHolder.selectedTextColor);
        } else {
            folderViewHolder.imageView.setImageDrawable(folderViewHolder.folderIcon);
            folderViewHolder.textView.setTextColor(folderViewHolder.textColor);
        }
    }
}
