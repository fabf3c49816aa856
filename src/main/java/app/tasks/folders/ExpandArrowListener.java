/*
 * Click handler for a folder row's expand arrow that forwards the click, with its folder node, to
 * the NodeListener supplied through FolderViewHolder.bindHierarchy; a null listener makes the
 * click do nothing.
 */
package app.tasks.folders;

import android.view.View;

import app.tree.NodeListener;
import app.ui.drawer.model.FolderNode;

public final class ExpandArrowListener
    implements android.view.View.OnClickListener
{
    public final NodeListener expander;
    public final FolderNode folder;

    public ExpandArrowListener(NodeListener nodelistener, FolderNode foldernode)
    {
        expander = nodelistener;
        folder = foldernode;
    }

    @Override
    public final void onClick(View view)
    {
        NodeListener nodelistener = expander;
        FolderNode foldernode = folder;
        if (nodelistener != null)
            nodelistener.onNodeClick(foldernode);
    }
}
