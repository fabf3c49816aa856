/*
 * Fixes an item row's column names in one array, led by the BaseColumns _ID. A column's index in
 * COLUMNS follows the order listed.
 */
package app.provider;

import android.provider.BaseColumns;

public interface ItemColumns extends BaseColumns
{
    public static final String[] COLUMNS = new String[]
    {
        _ID,
        "mime_type",
        "duid",
        "uri",
        "primary_text",
        "secondary_text",
        "tertiary_text",
        "timestamp",
        "state",
        "group_id",
        "primary_count",
        "secondary_count"
    };
}
