/*
 * Builds the content Uri for the "mcl" path, with the authority picked by AppConstants.appType.
 * Also holds the column projections for list queries and for full item queries.
 */
package app.provider;

import android.net.Uri;

import app.gcs2.AppConstants;

public class ProviderContract
{
    public static Uri getContentUri()
    {
        // The authority depends on whether this build is the Tasks or the Notes app
        final String tmp = "content://" + (AppConstants.appType == AppConstants.AppType.TASKS
                ? "com.garrobex.gd.task.provider" : "com.garrobex.gd.note.provider") + "/" + "mcl";
        final Uri providerUri = Uri.parse(tmp);
        return providerUri;
    }

    /**
     * A subset of ITEM_PROJECTION: id, name and color only.
     */
    public static final String[] LIST_PROJECTION = new String[]
    {"_id", "name", "color"};

    /**
     * Pairs the local and server copies of name and color with the dirty, deleted and server id
     * columns.
     */
    public static final String[] ITEM_PROJECTION = new String[]
    {"_id", "dirty", "deleted", "syncServerId",
            "name", "server_name", "color",
            "server_color", "lastTimeUsed", "keyboardShortcut"};
}
