package app.util.html;

import i.o.b_2;

public final class HtmlPatterns {
    public static final HtmlPatterns instance = null;
    /**
     * The doubled backslash puts \S in the string, meaning a run of non-whitespace characters.
     */
    public static final b_2 imgTagPattern =
      new b_2("<img src=\"cid:\\S*\" />");
}
