/*
 * Turns the tree into the list of visible rows with a depth-first, pre-order walk from each root.
 * It only descends into nodes that are expandable, expanded and have loaded children. Example:
 * with expanded root A, collapsed child B (which has child C) and child D, the result is [A, B,
 * D].
 */
package app.tree.adapter;

import app.tree.model.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class NodeFlattener {

    //the root nodes
    public List<TreeNode> roots = new ArrayList<>();

    public final void flattenInto(List<TreeNode> nodes, TreeNode node) {
        // add it
        nodes.add(node);

        // only expanded nodes with loaded children contribute their subtree
        if (!node.isExpandable() || !node.expanded || node.children==null)
            return;

        // add its kids
        for (TreeNode n : node.children) {
            flattenInto(nodes, n);
        }
    }

    public List<TreeNode> flatten() {
        ArrayList<TreeNode> result = new ArrayList<>();
        for (TreeNode node : roots) {
            flattenInto(result, node);
        }
        return result;
    }

    // helpers ---------------------------------------------------------------

    public final void expandAll(List<TreeNode> nodes) {
        if (nodes==null)
            return;

        for (TreeNode node : nodes) {
            if (node.isExpandable()) {
                node.setExpanded(true);
                // setExpanded loads the children of a node the first time it is expanded, so this
                // recursion walks the new list, and expandAll can load the whole tree.
                expandAll(node.children); // recur
            }
        }
    }
}
