/*
 * Holds a regular expression that matches img tags with a cid: source.
 */
package app.util.html;

import kotlin.text.Regex;

public final class HtmlPatterns {
    public static final HtmlPatterns instance = null;
    public static final Regex imgTagPattern =
      new Regex("<img src=\"cid:\\S*\" />");
}
