package editor.richtext;

import java.util.List;

/**
 * Collects the outermost nodes whose rich_editor_ignore attribute is "true"; nodes nested inside a
 * match are skipped.
 */
public class IgnoreNodeVisitor implements l.e.f.f_2 {
    public org.jsoup.nodes.l_2 current;
    public List<org.jsoup.nodes.l_2> nodes;

    public IgnoreNodeVisitor(List<org.jsoup.nodes.l_2> nodeList) {
        this.nodes = nodeList;
    }

    @Override
    public void a(org.jsoup.nodes.l_2 nd, int d) {
        // While a match is held in current, descendants are not tested, so only the outermost
        // match is added.
        if (current == null) {
            if ("true".compareToIgnoreCase(nd.c("rich_editor_ignore")) == 0) {
                current = nd;
                nodes.add(nd);
            }
        }
    }

    @Override
    public void b(org.jsoup.nodes.l_2 nd, int d) {
        // Leaving the matched node clears current, so the nodes after it are tested again.
        if (current == nd) {
            current = null;
        }
    }
}
