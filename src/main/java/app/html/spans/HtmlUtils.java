package app.html.spans;

import app.gcs2.AppLog;

import org.jsoup.Jsoup;
import org.jsoup.internal.StringUtil;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;


import java.util.Stack;

/**
 * The Class {@code HtmlUtils}.
 *
 *
 */
public final class HtmlUtils {

  /**
   * Convert HTML to plain text and return it as a string
   *
   * @param html the input html
   * @return a string representation of the <code>html</code> parameter
   */
  public static String htmlToPlainText(String html) {
    // Any failure while parsing or traversing is logged and the original html is returned. The
    // caller may therefore get markup back rather than plain text.
    try {
      Document document = Jsoup.parse(html);
      PlainTextVisitor formatter = new PlainTextVisitor();
      NodeTraversor.traverse(formatter, document);
      html = formatter.toString();
    } catch (Exception e) {
      AppLog.logInfoMessage(HtmlUtils.class, "HtmlUtilities", "error occured while converting html to plaintext: " + e.getMessage());
    }

    return html;
  }

  /**
   * The Class {@code PlainTextVisitor}.
   *
   *
   */
  public static class PlainTextVisitor implements NodeVisitor {

    /** The text. */
    public StringBuilder text;

    /** The list stack. */
    public Stack<ListContext> listStack;

    /**
     * Render a document to a plain text if it has textnode.
     */
    PlainTextVisitor() {
      text = new StringBuilder();
      // Holds one entry per open ol or ul, pushed in head and popped in tail. Its size is the
      // current list nesting depth.
      listStack = new Stack<ListContext>();
    }

    /**
     * Extract the text node(s) in a jsoup node.
     *
     * @param node a node.
     * @return the first text node that is not blank, or null.
     */
    public static TextNode findTextNode(Node node) {
      // Searches depth first in document order. A blank TextNode yields null, and the search then
      // moves on to the next sibling branch.
      TextNode textNode = null;
      if (node instanceof TextNode) {
        textNode = (TextNode)node;
        return !textNode.text().trim().isEmpty() ? textNode : null;
      }
      for (Node child : node.childNodes()) {
        textNode = findTextNode(child);
        if (textNode != null) {
          break;
        }
      }
      return textNode;
    }

    @Override
    public void head(Node node, int depth) {
      String name = node.nodeName();
      if (node instanceof TextNode) {
        Node parentNode = node.parentNode();
        // Append the text if its parent is an element other than the title tag
        if ((parentNode instanceof Element) && !((Element)parentNode).tagName().equals("title")) {
          append(((TextNode)node).text(), false);
        }
      } else if (name.equals("ol")) {
        listStack.push(new ListContext(ListContext.ListType.Ordered));
      } else if (name.equals("ul")) {
        listStack.push(new ListContext(ListContext.ListType.Unordered));
      } else if (name.equals("li")) {
        // An li always starts a new line, even outside a list. A marker is written only when a
        // list is open.
        ensureNewline();
        if (!listStack.isEmpty()) {
          ListContext listContext = listStack.peek();
          // Indent grows with nesting: an item in a list nested once gets padding(2).
          append(StringUtil.padding(listStack.size()), true);
          if (listContext.type == ListContext.ListType.Ordered) {
            // Post-increment: the first item prints "1. " and the counter moves to 2.
            append(listContext.counter++ + ". ", false);
          } else {
            Node list = node.parentNode();
            if (list.attr("class").contains("bbcheckboxlist")) { // should display check box for check box list
              if (node.attr("class").contains("bbchecked")) {
                // Checked items get ☒ and the others ☐. Other unordered lists get a plain bullet.
                append("\u2612 ", false);
              } else {
                append("\u2610 ", false);
              }
            } else {
              append("\u2022 ", false);
            }
          }
        }
      } else if (name.equals("dt")) {
        // A dt is only indented here. Its line break is added in tail.
        append("  ", false);
      } else if (StringUtil.in(name, "p", "h1", "h2", "h3", "h4", "h5", "h6", "tr")) {
        // h6 and tr start a new line here, but tail does not end one after them.
        ensureNewline();
      }

      // Add the content of the div in a new line if it contains text
      else if (name.equals("div") && findTextNode(node) != null) {
        ensureNewline();
      }
    }

    /**
     * Append.
     *
     * @param inputString the string to append
     * @param preserveWhitespace the preserve whitespace
     */
    public final void append(String inputString, boolean preserveWhitespace) {
      // A lone space is dropped at the very start and after a space or newline, so spacing
      // collapses. For example, "a", " ", " " gives "a ". Every other string, including "\n" from
      // br, is appended as is.
      if (!preserveWhitespace && inputString.equals(" ")) {
        if (text.length() == 0) {
          return;
        }

        String lastChar = text.substring(text.length() - 1);
        if (StringUtil.in(lastChar, " ", "\n")) {
          return;
        }
      }

      text.append(inputString);
    }

    /**
     * Ensure that there is a new line.
     */
    public final void ensureNewline() {
      // Add a new line only if text is not empty and there is no new line
      if (text.length() != 0 && text.lastIndexOf("\n") != text.length() - 1) {
        // A newline is added only when the text is non-empty and does not already end in one, so
        // repeated calls add at most one.
        text.append("\n");
      }
    }

    @Override
    public void tail(Node node, int depth) {
      // This must mirror head. Every ol or ul pushed there is popped here, and a pop on an empty
      // stack throws EmptyStackException.
      String name = node.nodeName();
      if (StringUtil.in(name, "dd", "dt", "p", "h1", "h2", "h3", "h4", "h5")) {
        // Add breaking lines for p tag and h1 to h5 tags.
        ensureNewline();
      } else if (StringUtil.in(name, "br")) {
        // Add breaking line for br tag.
        append("\n", false);
      } else if (name.equals("ul") || name.equals("ol")) {
        // Pop list node from list stack.
        listStack.pop();
        // Add breaking line after the list.
        ensureNewline();
      } else if (name.equals("li")) {
        // Add breaking lines for li tag.
        ensureNewline();
      } else if (name.equals("div") && findTextNode(node) != null) {
        // Uses the same test as head, so <div>a</div><div>b</div> renders as "a\nb".
        ensureNewline();
      }
    }

    /**
     * get already formatted plain text.
     *
     * @return plain text
     */
    @Override
    public String toString() {
      // Returns what has been built so far. Mid-traversal, that text is partial.
      return text.toString();
    }
  }

  /**
   * The Class {@code ListContext}.
   *
   *
   */
  public static class ListContext {

    /**
     * The Enum {@code ListType}.
     *
     *
     */
    public enum ListType {

      /** The ordered. */
      Ordered,
      /** The unordered. */
      Unordered
    }

    /** The type. */
    public ListType type;

    /** The counter. */
    public int counter;

    /**
     * Creates a list context of the given type; numbering starts at 1.
     *
     * @param type
     *            The type of the list.
     */
    public ListContext(ListType type) {
      this.type = type;
      counter = 1;
    }
  }

}
