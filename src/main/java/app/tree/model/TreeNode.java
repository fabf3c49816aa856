package app.tree.model;

import app.tree.exception.TreeException;

import java.util.List;

/*
 * Base tree class that has three methods, is expandable, set is expanded and load children which is added by the specific implementation
 */
public abstract class TreeNode {

    //the depth of this node
    public int depth;

    //tree structure info
    public TreeNode parent;
    /**
     * Null until first expanded; a loaded list is kept when the node collapses.
     */
    public List<TreeNode> children;

    // flags
    public boolean expanded;

    public TreeNode(TreeNode parent) {
        // Depth is fixed here from the parent; roots are depth 0 with a null parent.
        if (parent != null) {
            this.depth = parent.depth + 1;
            this.parent = parent;
        } else {
            this.depth = 0;
        }
    }

    // methods
    public abstract boolean isExpandable();

    /**
     * Called at most once per node, on its first expansion.
     */
    public abstract List<TreeNode> loadChildren();

    /**
     * Throws TreeException for non-expandable nodes.
     */
    public void setExpanded(boolean expanded) {
        // bail
        if (!isExpandable())
            throw new TreeException();

        // done
        this.expanded = expanded;
        // Children load lazily on first expansion only; re-expanding reuses the stored list.
        if (expanded && children == null)
            children = loadChildren();
    }

}
