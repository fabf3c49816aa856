/*
 * Projection of each reminder row's id and status, read by ReminderSweeper.
 */
package app.tasks.provider;

public class ReminderColumns {

	public static final String[] REMINDER_PROJECTION = {
			"_id",
			"status"
	};

}
