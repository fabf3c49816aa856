/*
 * Callbacks that an editor observer receives for blur, focus, selection, state and text changes.
 */
package editor.richtext;

import com.garrobex.librichtexteditor.State;

public interface EditorListener {
    public void onBlur(boolean hasFocus);

    public void onFocus(boolean hasFocus);

    public void onSelectionChanged();

    public void onStateChanged(State state);

    public void onText(String text);
}
