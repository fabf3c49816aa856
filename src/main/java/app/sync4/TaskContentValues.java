/*
 * Fills a ContentValues row for the task provider from a server Task, covering subject, body,
 * start and due dates, completion, reminder, importance, sensitivity, categories, recurrence and
 * folder. Each field group sits in its own try block, so a ServiceLocalException skips only that
 * group's keys and the rest are still written. Start, due and recurrence start dates pass through
 * AppHelpers.toUtcTime. Completion, creation, modification and reminder dates are stored as raw
 * getTime milliseconds. Column names use underscores, unlike the note converter's bodyType,
 * creationDate and lastModifiedDate.
 */
package app.sync4;

import microsoft.exchange.webservices.data.core.enumeration.service.TaskStatus;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.item.Task;
import microsoft.exchange.webservices.data.core.service.schema.TaskSchema;
import microsoft.exchange.webservices.data.property.complex.ServiceId;
import microsoft.exchange.webservices.data.property.complex.recurrence.pattern.Recurrence;
import android.content.ContentValues;

import app.analytics.AppUtils;
import app.gcs2.AppLog;
import app.exchange.service.SyncOperations;
import app.notes.list.AppHelpers;
import app.sync.items.ItemTextUtils;


import java.util.Date;

/**
 * Converts a server task into values for the task provider. It returns null when the item is not
 * a Task or its id cannot be read.
 */
public final class TaskContentValues implements ContentValuesConverter {
    /**
     * The planner is not used; the result equals toContentValues(baseItem).
     */
    @Override
    public ContentValues toContentValuesWith(Item baseItem, SyncOperations planner) {
        return toContentValues(baseItem);
    }

    @Override
    public ContentValues toContentValues(Item item) {
        if (!(item instanceof Task)) {
            AppLog.logInfoMessage(this, "items-sync", "server item is not a task");
            return null;
        }
        Task taskItem = (Task) item;
        ServiceId id = null;
        try {
            id = taskItem.getId();
        } catch (Exception e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
        }
        // Without an id no values are built at all, even if other fields could be read.
        if (null == id) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("syncServerId", id.getUniqueId());
        try {
            // Unlike the note converter, a null subject is stored as null rather than as an empty
            // string.
            values.put("subject", taskItem.getSubject());
        } catch (ServiceLocalException e2) {
            AppLog.logInfoTagged("items-sync", "Exception", e2);
        }
        try {
            String content = taskItem.getBody().toString();
            // The type is 2 when the body type's ordinal is 0, else 1. Unlike notes, the body is
            // stored untrimmed. If the body itself cannot be read, neither body nor body_type is
            // written.
            int type = 1;
            try {
                if (taskItem.getBody().getBodyType().ordinal() == 0) {
                    type = 2;
                }
            } catch (ServiceLocalException e) {
                AppLog.logInfoTagged("items-sync", "ServiceLocalException", e);
                type = 1;
            }
            values.put("body", content);
            values.put("body_type", Integer.valueOf(type));
        } catch (ServiceLocalException e3) {
            AppLog.logInfoTagged("items-sync", "Exception", e3);
        }
        try {
            // The start date comes from the property bag through TaskSchema.StartDate, not a typed
            // getter. It is read twice: once for the null check and once for the value.
            if ((Date) taskItem.getPropertyBag().getObjectFromPropertyDefinition(TaskSchema.StartDate) != null) {
                values.put("utc_start_date",
                        Long.valueOf(AppHelpers.toUtcTime(((Date) taskItem.getPropertyBag().getObjectFromPropertyDefinition(TaskSchema.StartDate)).getTime())));
            } else {
                values.putNull("utc_start_date");
            }
        } catch (ServiceLocalException e4) {
            AppLog.logInfoTagged("items-sync", "Exception", e4);
        }
        try {
            if (taskItem.getDueDate() != null) {
                values.put("utc_due_date", Long.valueOf(AppHelpers.toUtcTime(taskItem.getDueDate().getTime())));
            } else {
                values.putNull("utc_due_date");
            }
        } catch (ServiceLocalException e5) {
            AppLog.logInfoTagged("items-sync", "Exception", e5);
        }
        try {
            // complete is 1 only for TaskStatus.Completed; any other status, including a null one,
            // gives 0. Because completed_date shares this try block, a failing status read also
            // leaves completed_date out.
            values.put("complete", Integer.valueOf((TaskStatus) taskItem.getPropertyBag().getObjectFromPropertyDefinition(TaskSchema.Status)
                    == TaskStatus.Completed ? 1 : 0));
            if ((Date) taskItem.getPropertyBag().getObjectFromPropertyDefinition(TaskSchema.CompleteDate) != null) {
                values.put("completed_date", Long.valueOf(((Date) taskItem.getPropertyBag().getObjectFromPropertyDefinition(TaskSchema.CompleteDate)).getTime()));
            } else {
                values.putNull("completed_date");
            }
        } catch (ServiceLocalException e6) {
            AppLog.logInfoTagged("items-sync", "Exception", e6);
        }
        try {
            if (taskItem.getDateTimeCreated() != null) {
                values.put("creation_date", Long.valueOf(taskItem.getDateTimeCreated().getTime()));
            } else {
                values.putNull("creation_date");
            }
        } catch (ServiceLocalException e7) {
            AppLog.logInfoTagged("items-sync", "Exception", e7);
        }
        try {
            if (taskItem.getLastModifiedTime() != null) {
                values.put("last_modified_date", Long.valueOf(taskItem.getLastModifiedTime().getTime()));
            } else {
                values.putNull("last_modified_date");
            }
        } catch (ServiceLocalException e8) {
            AppLog.logInfoTagged("items-sync", "Exception", e8);
        }
        try {
            // reminder_date is written as null whenever reminder_set is false, even if a reminder
            // time exists. It is also null when the flag is set but no time is present.
            values.put("reminder_set", Boolean.valueOf(taskItem.getIsReminderSet()));
            if (taskItem.getIsReminderSet()) {
                if (taskItem.getReminderDueBy() != null) {
                    values.put("reminder_date", Long.valueOf(taskItem.getReminderDueBy().getTime()));
                } else {
                    values.putNull("reminder_date");
                }
            } else {
                values.putNull("reminder_date");
            }
        } catch (ServiceLocalException e9) {
            AppLog.logInfoTagged("items-sync", "Exception", e9);
        }
        try {
            // Ordinals 0 and 2 keep their value and every other ordinal becomes 1; for example,
            // ordinal 1 gives 1. A failed read also stores 1.
            int ordinal = taskItem.getImportance().ordinal();
            int importance;
            if (ordinal == 0) {
                importance = 0;
            } else if (ordinal == 2) {
                importance = 2;
            } else {
                importance = 1;
            }
            values.put("importance", Integer.valueOf(importance));
        } catch (ServiceLocalException e10) {
            AppLog.logInfoTagged("items-sync", "ServiceLocalException", e10);
            values.put("importance", 1);
        }
        try {
            // Ordinals 1 to 3 keep their value and anything else, such as 0, becomes 0. A failed
            // read stores 0 as well.
            int ordinal = taskItem.getSensitivity().ordinal();
            int sensitivity;
            if (ordinal == 1) {
                sensitivity = 1;
            } else if (ordinal == 2) {
                sensitivity = 2;
            } else if (ordinal == 3) {
                sensitivity = 3;
            } else {
                sensitivity = 0;
            }
            values.put("sensitivity", Integer.valueOf(sensitivity));
        } catch (ServiceLocalException e11) {
            AppLog.logInfoTagged("items-sync", "ServiceLocalException", e11);
            values.put("sensitivity", 0);
        }
        try {
            // If categories cannot be read, tags is written as null instead of being left out.
            values.put("tags", AppUtils.joinTabs(taskItem.getCategories()));
        } catch (ServiceLocalException e12) {
            AppLog.logInfoTagged("items-sync", "ServiceLocalException", e12);
            values.put("tags", (String) null);
        }
        try {
            // When IsRecurring is false, only rrule is cleared. rrule_start_date and regenerate
            // are left out of the values.
            if (!((Boolean) taskItem.getPropertyBag().getObjectFromPropertyDefinition(TaskSchema.IsRecurring)).booleanValue()) {
                values.putNull("rrule");
            } else {
                Recurrence recurrence =
                        (Recurrence) taskItem.getPropertyBag().getObjectFromPropertyDefinition(TaskSchema.Recurrence);
                recurrence.getStartDate();
                // The recurrence start date is converted with toUtcTime, like the task start and
                // due dates.
                values.put("rrule_start_date", Long.valueOf(AppHelpers.toUtcTime(recurrence.getStartDate().getTime())));
                // A recurrence that recurrenceToRule cannot express gives a null rrule, while
                // rrule_start_date and regenerate are still written.
                String rule = ItemTextUtils.recurrenceToRule(recurrence);
                if (rule != null) {
                    values.put("rrule", rule);
                } else {
                    values.putNull("rrule");
                }
                // True only for the daily, weekly, monthly and yearly regeneration patterns. Every other recurrence type
                // stores false.
                boolean regenerate = (recurrence instanceof Recurrence.DailyRegenerationPattern)
                        || (recurrence instanceof Recurrence.WeeklyRegenerationPattern)
                        || (recurrence instanceof Recurrence.MonthlyRegenerationPattern)
                        || (recurrence instanceof Recurrence.YearlyRegenerationPattern);
                values.put("regenerate", Boolean.valueOf(regenerate));
            }
        } catch (ServiceLocalException e13) {
            AppLog.logInfoTagged("items-sync", "ServiceLocalException", e13);
        }
        try {
            // folderId is added only when the item reports a parent folder; a null folder leaves
            // the key out.
            ServiceId folder = taskItem.getParentFolderId();
            if (folder != null) {
                values.put("folderId", folder.getUniqueId());
            }
        } catch (ServiceLocalException e14) {
            AppLog.logInfoTagged("items-sync", "Exception", e14);
        }
        return values;
    }
}
