package app.mail.limit;

import android.content.ContentValues;

/**
 * A {@link ContentLimit} that caps the message body at 2048000 characters.
 */
public class DefaultBodyLimit extends ContentLimit {

    public DefaultBodyLimit(ContentValues values) {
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
