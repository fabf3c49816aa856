/*
 * Unchecked exception with no message. TreeNode.setExpanded throws it when the node is not
 * expandable.
 */
package app.tree.exception;

public class TreeException extends RuntimeException {

}
