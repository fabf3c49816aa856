/*
 * Launchpad interaction modes, each paired with a lowercase string kept in value.
 */
package app.launchpad;

public enum LaunchMode {
    NORMAL("normal"),
    SEARCH("search"),
    REORDERING("reordering"),
    MOVE_OUTSIDE("move_outside");

    public String value;

    LaunchMode(String v) {
        value = v;
    }
}
