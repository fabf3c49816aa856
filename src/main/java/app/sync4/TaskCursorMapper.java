/*
 * Builds a TaskItem from the current row of a task cursor. It reads the columns TaskContentValues
 * writes, along with dead_occur, dirty and is_flagged, which that converter does not write. Every
 * column is optional: a column absent from the cursor leaves the matching TaskItem field at its
 * default. The body is read from a file named by syncServerId when that file exists, and from the
 * body column otherwise.
 */
package app.sync4;

import android.database.Cursor;
import android.net.Uri;

import app.io.FileStorage;
import app.gcs2.ServiceLocator;
import app.exchange.service.SyncOperations;
import app.tasks.provider.SecureTaskBodyStore;
import org.apache.commons.lang3.StringUtils;

public final class TaskCursorMapper implements CursorItemMapper {

    /**
     * Resolved from ServiceLocator when the mapper is constructed and used for the body file check
     * and read.
     */
    public final FileStorage service = ServiceLocator.getService(FileStorage.class);

    @Override
    public SyncOperations fromCursor(Cursor cursor) {
        TaskItem taskItem = new TaskItem();
        // The local _id is stored in serverId and syncServerId in bodyFileKey. bodyFileKey must be
        // set before the body block, which uses it to locate the body file.
        int columnIdIndex = cursor.getColumnIndex("_id");
        if (-1 != columnIdIndex) {
            taskItem.serverId = cursor.getString(columnIdIndex);
        }
        int columnTaskIdIndex = cursor.getColumnIndex("syncServerId");
        if (-1 != columnTaskIdIndex) {
            taskItem.bodyFileKey = cursor.getString(columnTaskIdIndex);
        }
        int columnTaskSubjectIndex = cursor.getColumnIndex("subject");
        if (-1 != columnTaskSubjectIndex) {
            taskItem.location = cursor.getString(columnTaskSubjectIndex);
        }
        int columnBodyIdIndex = cursor.getColumnIndex("body");
        if (-1 != columnBodyIdIndex) {
            // prefer the body stored in a file, if one exists for this item
            Uri taskUri = null;
            // An empty or null syncServerId skips the file lookup, and a uri whose path has no
            // file falls back to the body column. The text is the file's contents only when that
            // file exists.
            if (StringUtils.isNotEmpty(taskItem.bodyFileKey)) {
                taskUri = SecureTaskBodyStore.buildSecureFileUri(taskItem.bodyFileKey);
                if (!service.fileExists(taskUri.getPath())) {
                    taskUri = null;
                }
            }
            if (taskUri != null) {
                taskItem.title = service.readText(taskUri);
            } else {
                taskItem.title = cursor.getString(columnBodyIdIndex);
            }
        }
        // Start, due and recurrence start dates are read back as stored, with no reverse of the
        // toUtcTime conversion the task converter applies.
        int columnStartDateIndex = cursor.getColumnIndex("utc_start_date");
        if (-1 != columnStartDateIndex) {
            taskItem.startDate = cursor.getLong(columnStartDateIndex);
        }
        int columnDueDateIndex = cursor.getColumnIndex("utc_due_date");
        if (-1 != columnDueDateIndex) {
            taskItem.dueDate = cursor.getLong(columnDueDateIndex);
        }
        int columnCompletedDateIndex = cursor.getColumnIndex("completed_date");
        if (-1 != columnCompletedDateIndex) {
            taskItem.completedDate = cursor.getLong(columnCompletedDateIndex);
        }
        int columnCompleteIndex = cursor.getColumnIndex("complete");
        if (-1 != columnCompleteIndex) {
            // Flags stored as ints become booleans by equality with 1, so a stored 2 reads as
            // false here.
            taskItem.complete = cursor.getInt(columnCompleteIndex) == 1;
        }
        int columnImportanceIndex = cursor.getColumnIndex("importance");
        if (-1 != columnImportanceIndex) {
            // Kept as raw ints; no mapping or range check is applied on read.
            taskItem.importance = cursor.getInt(columnImportanceIndex);
        }
        int columnSensitivityIndex = cursor.getColumnIndex("sensitivity");
        if (-1 != columnSensitivityIndex) {
            taskItem.sensitivity = cursor.getInt(columnSensitivityIndex);
        }
        int columnReminderDateIndex = cursor.getColumnIndex("reminder_date");
        if (-1 != columnReminderDateIndex) {
            taskItem.reminderDate = cursor.getLong(columnReminderDateIndex);
        }
        int columnReminderSetIndex = cursor.getColumnIndex("reminder_set");
        if (-1 != columnReminderSetIndex) {
            taskItem.reminderSet = cursor.getInt(columnReminderSetIndex) == 1;
        }
        int columnBodyTypeIndex = cursor.getColumnIndex("body_type");
        if (-1 != columnBodyTypeIndex) {
            // The body_type code goes into syncState unchanged.
            taskItem.syncState = cursor.getInt(columnBodyTypeIndex);
        }
        int columnCreationDateTime = cursor.getColumnIndex("creation_date");
        if (-1 != columnCreationDateTime) {
            taskItem.createdTime = cursor.getLong(columnCreationDateTime);
        }
        int columnLastModifiedDateIndex = cursor.getColumnIndex("last_modified_date");
        if (-1 != columnLastModifiedDateIndex) {
            taskItem.modifiedTime = cursor.getLong(columnLastModifiedDateIndex);
        }
        int columnTagsIndex = cursor.getColumnIndex("tags");
        if (-1 != columnTagsIndex) {
            taskItem.categories = cursor.getString(columnTagsIndex);
        }
        int columnRruleIndex = cursor.getColumnIndex("rrule");
        if (-1 != columnRruleIndex) {
            taskItem.recurrenceRule = cursor.getString(columnRruleIndex);
        }
        int columnRruleStartDateIndex = cursor.getColumnIndex("rrule_start_date");
        if (-1 != columnRruleStartDateIndex) {
            taskItem.recurrenceStartDate = cursor.getLong(columnRruleStartDateIndex);
        }
        // dead_occur is a column the task converter never writes; it is read like the other flags,
        // true only for 1.
        int columnDeadCurrencyIndex = cursor.getColumnIndex("dead_occur");
        if (-1 != columnDeadCurrencyIndex) {
            taskItem.deadOccurrence = cursor.getInt(columnDeadCurrencyIndex) == 1;
        }
        int columnRegenerateIndex = cursor.getColumnIndex("regenerate");
        if (-1 != columnRegenerateIndex) {
            taskItem.regenerateRecurrence = cursor.getInt(columnRegenerateIndex) == 1;
        }
        int columnFolderIdIndex = cursor.getColumnIndex("folderId");
        if (-1 != columnFolderIdIndex) {
            taskItem.preview = cursor.getString(columnFolderIdIndex);
        }
        int columnEmailFlags = cursor.getColumnIndex("dirty");
        if (-1 != columnEmailFlags) {
            taskItem.status = cursor.getInt(columnEmailFlags);
        }
        int columnTaskFlagsIndex = cursor.getColumnIndex("is_flagged");
        if (-1 != columnTaskFlagsIndex) {
            // Unlike the other flags, is_flagged uses greater than zero, so any positive value,
            // such as 2, gives true.
            taskItem.idOnlySync = cursor.getInt(columnTaskFlagsIndex) > 0;
        }
        return taskItem;
    }
}
