package editor.richtext;

import org.jsoup.select.NodeVisitor;
import org.jsoup.nodes.Node;
import java.util.List;

/**
 * Collects the outermost nodes whose rich_editor_ignore attribute is "true"; nodes nested inside a
 * match are skipped.
 */
public class IgnoreNodeVisitor implements NodeVisitor {
    public Node current;
    public List<Node> nodes;

    public IgnoreNodeVisitor(List<Node> nodeList) {
        this.nodes = nodeList;
    }

    @Override
    public void head(Node nd, int d) {
        // While a match is held in current, descendants are not tested, so only the outermost
        // match is added.
        if (current == null) {
            if ("true".compareToIgnoreCase(nd.attr("rich_editor_ignore")) == 0) {
                current = nd;
                nodes.add(nd);
            }
        }
    }

    @Override
    public void tail(Node nd, int d) {
        // Leaving the matched node clears current, so the nodes after it are tested again.
        if (current == nd) {
            current = null;
        }
    }
}
