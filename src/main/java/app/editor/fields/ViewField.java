/*
 * A field binding tied to an Android view that can be told to refresh. It keeps a list of change
 * listeners, which is empty at construction.
 */
package app.editor.fields;

import android.view.View;

import java.util.LinkedList;
import java.util.List;

public abstract class ViewField<T extends View> extends FieldBinding<T> {
    public final List<ViewField.ViewFieldListener> listeners;

    public abstract void refresh();

    public interface ViewFieldListener {
        void onFieldChanged(ViewField<?> field);
    }

    public ViewField(String columnName, T v) {
        super(columnName, v);
        this.listeners = (List)(new LinkedList());
    }
}
