/*
 * Checks one string field of a ContentValues against a maximum length; subclasses supply the field
 * name and the limit.
 */
package app.mail.limit;

import com.google.common.base.Preconditions;
import android.content.ContentValues;

import java.util.Objects;

public abstract class ContentLimit {
    public ContentValues values;

    public ContentLimit(ContentValues values) {
        Objects.requireNonNull(values);
        this.values = values;
        // The constructor calls the subclass's getFieldName, so that method must not rely on
        // subclass fields; a missing key throws IllegalArgumentException.
        Preconditions.checkArgument(values.containsKey(getFieldName()));
    }

    public abstract String getFieldName();

    public abstract int getLimit();

    public boolean isWithinLimit() {
        String value = this.values.getAsString(getFieldName());
        if (value == null) {
            value = "";
        }
        // Null counts as empty. The comparison is strict, so a value exactly at the limit is
        // outside it.
        return value.length() < getLimit();
    }
}
