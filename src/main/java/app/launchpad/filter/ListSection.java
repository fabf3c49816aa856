/*
 * Says which of the two launch pad lists a LaunchItem belongs to.
 */
package app.launchpad.filter;

public enum ListSection {
    SECTIONS, FAVORITES
}
