/*
 * ContentLimit for the "body" field, which accepts bodies shorter than 2048000 characters.
 */
package app.mail.limit;

import android.content.ContentValues;

public class BodyLimit extends ContentLimit {
    public BodyLimit(ContentValues values) {
        super(values);
    }

    @Override
    public String getFieldName() {
        return "body";
    }

    @Override
    public int getLimit() {
        return 2048000;
    }
}
