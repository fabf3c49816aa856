/*
 * Defines the content URI for list items under the task provider authority.
 */
package app.tasks.provider;

import android.net.Uri;

public final class ListItemContract {

	public static final Uri LIST_ITEM_URI = Uri.parse("content://com.garrobex.gd.task.provider/list_item");

	static {
		Uri.withAppendedPath(LIST_ITEM_URI, "filter");
	}

}
