/*
 * Two modes for the editor: editing and view only.
 */
package editor.richtext;

public enum EditorMode {
    EDITING,
    VIEW_ONLY;

}
