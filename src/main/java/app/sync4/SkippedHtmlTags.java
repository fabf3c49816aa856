/*
 * Holds three HTML tag names: br, img and table.
 */
package app.sync4;

public final class SkippedHtmlTags {
    public static final String[] ignoredTags = {
            "br",
            "img",
            "table",
    };
}
