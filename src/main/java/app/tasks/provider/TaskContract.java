/*
 * Defines the task provider's authority and task URIs, the column names of the tasks table, and
 * two projections over those columns. TASK_PROJECTION also carries the id, sync, deletion and
 * account columns and the sort bucket label. TaskColumns.PROJECTION leaves those out and adds the
 * sortable UTC due date.
 */
package app.tasks.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TaskContract  {

	public static final Uri AUTHORITY_URI = Uri.parse("content://com.garrobex.gd.task.provider");

	/**
	 * Same as AUTHORITY_URI with "task" appended.
	 */
	public static final Uri TASK_URI = Uri.parse("content://com.garrobex.gd.task.provider/task");

	public static final String[] TASK_PROJECTION = {
			TaskColumns.ID,
			TaskColumns.SOURCE_ID,
			TaskColumns.DIRTY,
			TaskColumns.DELETED,
			TaskColumns.ACCOUNT_KEY,
			TaskColumns.NAME,
			TaskColumns.SORT_BUCKET_LABEL,
			TaskColumns.IMPORTANCE,
			TaskColumns.UTC_START_DATE,
			TaskColumns.START_DATE,
			TaskColumns.UTC_DUE_DATE,
			TaskColumns.DUE_DATE,
			TaskColumns.COMPLETE,
			TaskColumns.COMPLETED_DATE,
			TaskColumns.SENSITIVITY,
			TaskColumns.REMINDER_SET,
			TaskColumns.REMINDER_DATE,
			TaskColumns.CREATED_DATE,
			TaskColumns.LAST_MODIFIED_DATE,
			TaskColumns.BODY,
			TaskColumns.BODY_TYPE,
			TaskColumns.RRULE,
			TaskColumns.RRULE_START_DATE,
			TaskColumns.DEAD_OCCUR,
			TaskColumns.REGENERATE,
			TaskColumns.TAGS,
			TaskColumns.FOLDER_ID,
			TaskColumns.ATTACHMENTS,
			TaskColumns.IS_FLAGGED
	};

	/**
	 * Inherits BaseColumns, whose _ID is the same "_id" string as ID.
	 */
	public interface TaskColumns extends BaseColumns {

		public static final String ID = "_id";

		/**
		 * Server-side identity; SecureTaskBodyStore names body files after this column, and
		 * TaskDatabaseListener copies it into the entities it notifies.
		 */
		public static final String SOURCE_ID = "syncServerId";

		public static final String DIRTY = "dirty";

		public static final String DELETED = "deleted";

		/**
		 * Account reference, stored under the column name "mailboxKey".
		 */
		public static final String ACCOUNT_KEY = "mailboxKey";

		/**
		 * Stored as "subject" and searched as primary_text through TaskColumnMap.
		 */
		public static final String NAME = "subject";

		public static final String SORT_BUCKET_LABEL = "sort_bucket_label";

		public static final String IMPORTANCE = "importance";

		public static final String UTC_START_DATE = "utc_start_date";

		public static final String START_DATE = "start_date";

		public static final String UTC_DUE_DATE = "utc_due_date";

		public static final String SORTABLE_UTC_DUE_DATE = "sortable_utc_due_date";

		public static final String DUE_DATE = "due_date";

		public static final String COMPLETE = "complete";

		public static final String COMPLETED_DATE = "completed_date";

		public static final String SENSITIVITY = "sensitivity";

		public static final String REMINDER_SET = "reminder_set";

		public static final String REMINDER_DATE = "reminder_date";

		public static final String CREATED_DATE = "creation_date";

		public static final String LAST_MODIFIED_DATE = "last_modified_date";

		/**
		 * In the table this holds a secure store file URI that TaskBodySearchTable reads; in
		 * insert and update values it may be replaced by the body text.
		 */
		public static final String BODY = "body";

		/**
		 * TaskBodySearchTable treats the value 2 here as an HTML body.
		 */
		public static final String BODY_TYPE = "body_type";

		public static final String RRULE = "rrule";

		public static final String RRULE_START_DATE = "rrule_start_date";

		public static final String DEAD_OCCUR = "dead_occur";

		public static final String REGENERATE = "regenerate";

		public static final String TAGS = "tags";

		public static final String FOLDER_ID = "folderId";

		public static final String ATTACHMENTS = "attachments";

		public static final String IS_FLAGGED = "is_flagged";

		/**
		 * Twenty-four columns, with no id or sync bookkeeping column among them.
		 */
		public static final String[] PROJECTION = {
				NAME,
				IMPORTANCE,
				UTC_START_DATE,
				START_DATE,
				UTC_DUE_DATE,
				SORTABLE_UTC_DUE_DATE,
				DUE_DATE,
				COMPLETE,
				COMPLETED_DATE,
				SENSITIVITY,
				REMINDER_SET,
				REMINDER_DATE,
				BODY,
				BODY_TYPE,
				CREATED_DATE,
				LAST_MODIFIED_DATE,
				RRULE,
				RRULE_START_DATE,
				DEAD_OCCUR,
				REGENERATE,
				TAGS,
				FOLDER_ID,
				ATTACHMENTS,
				IS_FLAGGED
		};

	}

}
