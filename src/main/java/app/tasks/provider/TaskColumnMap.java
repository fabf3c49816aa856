/*
 * Lists the task columns the search index covers and maps the generic search aliases onto them.
 */
package app.tasks.provider;

import app.tasks.provider.TaskContract.TaskColumns;

import java.util.HashMap;

public final class TaskColumnMap implements TaskColumns {

	public static final String[] SEARCH_COLUMNS = {TaskColumns.NAME, TaskColumns.BODY};

    public static final HashMap<String, String> ALIAS_MAP;

	static {
		ALIAS_MAP = new HashMap<String, String>();
		// primary_text searches subject, and secondary_text searches body.
		ALIAS_MAP.put("primary_text", TaskColumns.NAME);
		ALIAS_MAP.put("secondary_text", TaskColumns.BODY);
	}

}
