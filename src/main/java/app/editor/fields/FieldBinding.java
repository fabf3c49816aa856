/*
 * Binds one database column to an editor view. It provides hooks to fill the view from a cursor or
 * ContentValues, write it back, save and restore it through a Bundle, and report whether the user
 * changed it. Three variants are given. The first does nothing at all. The second is a text
 * binding that detects edits by comparing string hashes with the last loaded value. The third has
 * no view and holds a value that can be set once and then only accepts the same value again.
 */
package app.editor.fields;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public abstract class FieldBinding<T> {
    public final String columnName;
    public final T view;

    public abstract void reset();

    public abstract boolean isChanged();

    public abstract void readFrom(Cursor cursor);

    public void setEnabled(boolean enabled) {
        // Override this to change the enable state
    }

    public void onItemIdChanged() {
        // Override this where the binding depends on the item id
    }

    public abstract void restoreState(Bundle inState);

    public abstract void saveState(Bundle outState);

    public abstract void writeTo(ContentValues values);

    public abstract void loadFrom(ContentValues values);

    /**
     * Unlike writeTo, the text binding also resets its baseline here, and the value binding leaves
     * out a null value when nulls are not allowed.
     */
    public abstract void saveTo(ContentValues values);

    public FieldBinding(String columnName, T view) {
        this.columnName = columnName;
        this.view = view;
    }

    /**
     * A binding whose operations all do nothing and which never reports a change, for views that
     * are only displayed.
     */
    public static class ViewOnlyBinding<V> extends FieldBinding<V> {
        public ViewOnlyBinding(String columnName, V view) {
            super(columnName, view);
        }

        @Override
        public void reset() {
            return;
        }

        @Override
        public void writeTo(ContentValues values) {
            return;
        }

        @Override
        public boolean isChanged() {
            return false;
        }

        @Override
        public void readFrom(Cursor cursor) {
            return;
        }

        @Override
        public void saveTo(ContentValues values) {
            return;
        }

        @Override
        public void loadFrom(ContentValues values) {
            return;
        }

        @Override
        public void restoreState(Bundle inState) {
            return;
        }

        @Override
        public void saveState(Bundle outState) {
            return;
        }
    };

    public static class TextFieldBinding extends FieldBinding<TextView> {
        /**
         * The text the view held when last loaded or reset; it is the baseline for change
         * detection.
         */
        public String originalValue;
        /**
         * The hash of originalValue, computed lazily; 0 means it has not been computed yet.
         */
        public int checkHash = 0;

        public TextFieldBinding(String columnName, TextView view) {
            super(columnName, view);
            CharSequence original = view.getText();
            this.originalValue = original.toString();
        }

        @Override
        public void reset() {
            this.checkHash = 0;
            CharSequence original = view.getText();
            this.originalValue = original.toString();
        }

        @Override
        public void writeTo(ContentValues values) {
            CharSequence text = this.view.getText();
            values.put(this.columnName, text.toString());
        }

        @Override
        public boolean isChanged() {
            CharSequence text = this.view.getText();
            // The baseline hash is taken on first use. For example, baseline ab hashes to 3105 and
            // typed abc hashes to 96354, so a change is reported, while retyping ab reports none.
            if (this.checkHash == 0 && (this.originalValue != null)) {
                this.checkHash = this.originalValue.hashCode();
            }
            return this.checkHash != text.toString().hashCode();
        }

        @Override
        public void readFrom(Cursor cursor) {
            this.checkHash = 0;
            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks this
            // column. A null cell leaves originalValue null, so the hash baseline stays 0.
            this.originalValue = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
            this.view.setText(this.originalValue);
            this.view.requestFocus();
        }

        @Override
        public void restoreState(Bundle inState) {
            // The keys match saveState: the bare column name holds the hash, and the
            // originalValue_ and text_ prefixes hold the baseline and the current text. Each
            // missing key leaves its field as it is.
            String name = this.columnName;
            if (inState.containsKey(name)) {
                this.checkHash = inState.getInt(name);
            }

            if (inState.containsKey("originalValue_" + name)) {
                this.originalValue = inState.getString("originalValue_" + name);
            }

            if (inState.containsKey("text_" + name)) {
                this.view.setText(inState.getString("text_" + name));
            }
        }

        @Override
        public void saveState(Bundle outState) {
            String name = this.columnName;
            // The hash is forced here so that the saved int is the real baseline hash and not the
            // unset 0.
            if (this.checkHash == 0 && (this.originalValue != null)) {
                this.checkHash = this.originalValue.hashCode();
            }

            outState.putInt(name, this.checkHash);
            outState.putString("originalValue_" + name, this.originalValue);
            outState.putString("text_" + name, this.view.getText().toString());
        }

        @Override
        public void saveTo(ContentValues values) {
            CharSequence text = this.view.getText();
            values.put(this.columnName, text.toString());
            // After writing, the saved text becomes the new baseline, so isChanged stays false
            // until the next edit.
            this.reset();
        }

        @Override
        public void loadFrom(ContentValues values) {
            String text = values.getAsString(this.columnName);
            // A missing or null column value leaves the view's text as it is.
            if (text != null) {
                this.view.setText(text);
            }
        }

    }

    /**
     * A binding with no view that carries one string for its column; it never reports a change.
     */
    public static class ValueFieldBinding extends FieldBinding<View> {
        public String value = null;
        /**
         * When false, saveTo leaves a null value out of values instead of writing it.
         */
        public final boolean allowNull;

        public ValueFieldBinding(String columnName) {
            super(columnName, null);
            this.allowNull = true;
        }

        public ValueFieldBinding(String columnName, boolean allowNull) {
            super(columnName, null);
            this.allowNull = allowNull;
        }

        @Override
        public void reset() {
            return;
        }

        @Override
        public boolean isChanged() {
            return false;
        }

        @Override
        public void writeTo(ContentValues values) {
            values.put(this.columnName, this.value);
        }

        @Override
        public void readFrom(Cursor cursor) {
            this.setOriginal(cursor.getString(cursor.getColumnIndexOrThrow(this.columnName)));
        }

        @Override
        public void saveTo(ContentValues values) {
            // For example, a null value with allowNull false puts nothing into values, while
            // allowNull true puts the column in as null.
            if ((this.value != null) || this.allowNull) {
                values.put(this.columnName, this.value);
            }
        }

        @Override
        public void loadFrom(ContentValues values) {
            this.setOriginal(values.getAsString(this.columnName));
        }

        @Override
        public void restoreState(Bundle inState) {
            if (inState.containsKey(this.columnName)) {
                this.setOriginal(inState.getString(this.columnName));
            }
        }

        @Override
        public void saveState(Bundle outState) {
            outState.putString(this.columnName, this.value);
        }

        /**
         * A null value takes the argument, and an equal argument is accepted again. A different
         * argument throws IllegalStateException. Passing null while the value is unset keeps it
         * unset, so a later call can still set it.
         */
        public final void setOriginal(String originalValue) {
            if (this.value == null) {
                this.value = originalValue;
            }
            else if (!this.value.equals(originalValue)) {
                throw new IllegalStateException("Immutable originalValue already set");
            }
        }

    }
}
