/*
 * Sends local task changes to Exchange, where a server item is either a Task or a flagged
 * EmailMessage. prepare sends a Task. When the tracker reports closed, prepare also deletes the
 * tracked inline attachments, reloads the task and remaps cached attachments to their refreshed
 * copies. It then lets adjustReminderDate move the reminder, which can send the task a second
 * time. create saves a new task, and update removes the server item: a single occurrence of a
 * recurring task where allowed, the whole task otherwise, or only the flag of an email.
 */
package app.sync.ews;

import microsoft.exchange.webservices.data.core.ExchangeServerInfo;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.ExchangeServiceBase;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.TaskStatus;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.response.ServiceResponseCollection;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.item.Task;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.core.service.schema.TaskSchema;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.ComplexPropertyCollection;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.definition.PropertyDefinitionBase;
import app.exchange.service.FolderOperations;
import app.exchange.service.ResourceTracker;
import app.exchange.service.SyncOperations;
import app.exchange.service.SyncState;
import app.gcs2.AppLog;
import app.sync4.ServerFlag;
import app.sync4.TaskItem;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;


import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Collection;
import java.util.Map;

import org.joda.time.LocalDateTime;

public final class TaskSyncHandler implements FolderOperations {
    /**
     * Properties reloaded after an update; the same list as TaskFactory.itemProperties.
     */
    public static final PropertySet itemProperties = new PropertySet(BasePropertySet.IdOnly, new PropertyDefinitionBase[]{ItemSchema.Id,
            ItemSchema.Subject, ItemSchema.Body, ItemSchema.Categories,
            ItemSchema.DateTimeCreated, ItemSchema.LastModifiedTime,
            ItemSchema.ReminderDueBy, ItemSchema.IsReminderSet, ItemSchema.Importance, ItemSchema.Sensitivity, ItemSchema.ParentFolderId, ItemSchema.Attachments,
            TaskSchema.Recurrence, TaskSchema.IsRecurring, TaskSchema.StartDate, TaskSchema.DueDate, TaskSchema.CompleteDate,
            TaskSchema.IsComplete, TaskSchema.Status, ItemSchema.ItemClass});

    public static final DeleteMode deleteMode = DeleteMode.MoveToDeletedItems;

    /**
     * Used only as the source object for reminder log lines.
     */
    public final ReminderLogger reminderLogger = new ReminderLogger();

    @Override
    public SyncState prepare(Item ewsItem, SyncOperations localItem) throws Exception {
        final SyncState result = new SyncState();

        // Only Task items go through the full update. Emails are just sent back, and other types
        // are logged and left alone.
        if (ewsItem instanceof Task) {
            final Task ewsTask = (Task) ewsItem;
            // The tracker is read inside the try and is closed when the block ends, after every
            // server call below.
            try (ResourceTracker local = localItem.toSummary(ewsTask)) {
                final Task updatedItem = ewsTask.updateTask(ConflictResolutionMode.AutoResolve);
                // Work goes on when the server returned an updated task or the tracker is closed;
                // with neither, result.item keeps SyncState's default.
                if (updatedItem != null || local.closed) {
                    if (local.closed) {
                        // Deleting before the load means the reloaded attachment list is fetched
                        // after the tracked attachments were removed.
                        deleteInlineAttachments(ewsItem, local);
                    }
                    ewsTask.load(itemProperties);
                    if (local.closed) {
                        // Linking needs the attachment ids from the reload just done, so it must
                        // come after load.
                        linkInlineAttachments(result, ewsTask, local);
                    }
                    // Either this task or the task returned by the reminder update.
                    result.item = adjustReminderDate(ewsTask);
                }
            }
        } else if (ewsItem instanceof EmailMessage) {
            EmailMessage updatedItem = (EmailMessage) ewsItem;
            updatedItem.update(ConflictResolutionMode.AutoResolve);
        } else {
            // instanceof fails for null, so a null item reaches this branch and is logged as null.
            final String name = ewsItem == null ? "null" : ewsItem.getClass().getSimpleName();
            AppLog.logInfoFormat(this, "items-sync", "server item is not a task or email message (type is %s)", name);
        }

        return result;
    }

    @Override
    public Item create(ExchangeService ewsFolder, SyncOperations local, FolderId parentFolder) throws Exception {
        // local.setRead is called with false before the first save, so that setting is sent with
        // the create.
        final Task ewsItem = new Task(ewsFolder);
        local.setRead(ewsItem, false);
        // Saved with SaveOnly; a task that already has an id throws.
        ewsItem.save(parentFolder);
        return ewsItem;
    }

    @Override
    public Item update(Item ewsItem, SyncOperations local) throws Exception {
        // A non-task local item is only logged; nothing on the server changes.
        if (!(local instanceof TaskItem)) {
            AppLog.logInfoMessage(this, "items-sync", "local item is not a task");
            return null;
        }
        final TaskItem task = (TaskItem) local;

        if (ewsItem instanceof Task) {
            final Task ewsTask = (Task) ewsItem;
            // Equal to hasRecurrence() && !deadOccurrence. A recurring task with deadOccurrence
            // false loses only its current occurrence, while a non-recurring task or one with
            // deadOccurrence true is deleted whole.
            if (task.hasRecurrence() && !(task.hasRecurrence() && task.deadOccurrence)) {
                AppLog.logErrorMessage(this, "items-sync", "deleting occurrence");
                try {
                    ewsTask.deleteCurrentOccurrence(deleteMode);
                    // Reloaded so the caller gets the series as it stands after the occurrence was
                    // removed.
                    ewsTask.load(itemProperties);
                    return ewsTask;
                } catch (Exception e) {
                    final String message = e.getMessage();
                    // An exception without a message cannot be matched against the text below, so
                    // it propagates.
                    if (message == null) throw e;

                    // Lower-cased with Locale.US so the match does not depend on the device
                    // locale. On this message the whole task is deleted and null is returned.
                    if (message.toLowerCase(Locale.US).contains("deleting a task occurrence is not permitted")) {
                        AppLog.logWarningMessage(this, "items-sync", "deleting occurrence not allowed, deleting task");
                        ewsTask.delete(deleteMode);
                    } else throw e;
                }
            } else {
                ewsTask.delete(deleteMode);
            }
        } else if (ewsItem instanceof EmailMessage) {
            final EmailMessage ewsMessage = (EmailMessage) ewsItem;
            // For an email, update writes a NotFlagged status into the message and sends it,
            // deleting nothing.
            new ServerFlag(ServerFlag.Status.NotFlagged).writeTo(ewsMessage);
            ewsMessage.update(ConflictResolutionMode.AutoResolve);
            AppLog.logWarningMessage(this, "items-sync", "flag removed");

        } else {
            final String name = ewsItem.getClass().getSimpleName();
            AppLog.logInfoFormat(this, "items-sync", "server item is not a task or email message (type is %s)", name);
        }
        // Every path except a successful occurrence delete returns null.
        return null;
    }

    /**
     * Moves the reminder onto the due date and sends the task, but only when a reminder is set,
     * the server is older than 15.1, the task is not completed, TaskSchema.IsRecurring reads true
     * and the reminder falls before the due date. Otherwise the task is returned unchanged.
     */
    public final Task adjustReminderDate(Task task) throws Exception {
        boolean adjustNeeded = false;
        boolean reminderSet;
        try {
            reminderSet = task.getIsReminderSet();
        } catch (ServiceLocalException e) {
            AppLog.logInfoWithThrowable(reminderLogger, "Reminders", "Failed to get isReminder", e);
            // A reminder flag that cannot be read counts as not set, so no adjustment happens.
            reminderSet = false;
        }
        ExchangeServiceBase service = task.getService();
        if (reminderSet) {
            ExchangeServerInfo serverInfo = service.getServerInfo();
            // A version of zero or less is only logged; being below 15, it still passes the check
            // below.
            if (serverInfo.getMajorVersion() <= 0) {
                AppLog.logInfoMessage(reminderLogger, "Reminders", "Server info without resolved version");
            }
            int majorVersion = serverInfo.getMajorVersion();
            // Only servers with a version below 15.1 need the adjustment
            if (majorVersion == 15 && serverInfo.getMinorVersion() < 1 || majorVersion < 15) {
                try {
                    Date reminderDate = task.getReminderDueBy();
                    Date dueDate = task.getDueDate();
                    // Read as a raw property value; a null leaves the adjustment off.
                    Boolean reminderFlag = (Boolean) task.getPropertyBag().getObjectFromPropertyDefinition(TaskSchema.IsRecurring);
                    if ((TaskStatus) task.getPropertyBag().getObjectFromPropertyDefinition(TaskSchema.Status) != TaskStatus.Completed && reminderFlag != null && reminderFlag
                            && reminderDate != null && dueDate != null && reminderDate.before(dueDate)) {
                        adjustNeeded = true;
                    }
                } catch (ServiceLocalException e) {
                    // If any of these values cannot be read, the error is logged and no adjustment
                    // is made.
                    AppLog.logErrorMessage(reminderLogger, "Reminders", "Can't retrieve value for task: " + e.getMessage());
                }
            }
        }
        if (adjustNeeded) {
            final Date reminderDate = task.getReminderDueBy();
            final Date dueDate = task.getDueDate();
            // LocalDateTime takes each Date's wall-clock fields in the default time zone, so only
            // the calendar day changes.
            final LocalDateTime reminder = LocalDateTime.fromDateFields(reminderDate);
            final LocalDateTime due = LocalDateTime.fromDateFields(dueDate);
            // Move the reminder onto the due date, keeping its time of day
            final Date rd = reminder.withDate(due.getYear(), due.getMonthOfYear(), due.getDayOfMonth()).toDate();
            // For example, a reminder at 09:30 three days before the due date becomes 09:30 on the
            // due date itself.
            task.setReminderDueBy(rd);
            // The change is sent at once. If the server returns no task, the local object holding
            // the new reminder is returned.
            final Task updated = task.updateTask(ConflictResolutionMode.AutoResolve);
            if (updated != null) {
                return updated;
            }
        }
        return task;
    }

    /**
     * Replaces each cached FileAttachment in local.itemCache with the freshly loaded attachment
     * that has the same id, then hands that same map to result.itemCache.
     */
    public final void linkInlineAttachments(final SyncState result, final Task updatedItem, final ResourceTracker local) throws ServiceLocalException {
        // Cached attachments are matched to the refreshed ones by their key
        Map<Long, FileAttachment> result_map = local.itemCache;
        ComplexPropertyCollection attachments = updatedItem.getAttachments();
        // Sized from the attachment count, or from 10 when the size is not known, then raised to
        // at least 16.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(attachments, 10));
        Map<Object, Attachment> new_map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object attachment : attachments) {
            // Keyed by id; a later attachment with the same key replaces an earlier one.
            new_map.put(((Attachment) attachment).getId(), (Attachment) attachment);
        }
        for (Map.Entry<Long, FileAttachment> current : result_map.entrySet()) {
            // A cached entry with no matching id keeps its old value.
            Attachment newValue = new_map.get(current.getValue().getId());
            if (newValue != null) {
                // A match that is not a FileAttachment is skipped, leaving the cached file
                // attachment in place.
                if (!(newValue instanceof FileAttachment)) {
                    AppLog.logInfoMessage(this, "items-sync", "Received non-file attachment. Ignoring update for "+AppLog.describe(newValue.getId())+" attachment");
                    continue;
                }
                current.setValue((FileAttachment) newValue);
            }
        }
        // The cache map was changed in place, so the tracker and the result share one map.
        result.itemCache = result_map;
    }

    /**
     * Removes the attachments in one deleteAttachments call through the item's service. A failure
     * is logged and not rethrown, so prepare still reloads the task.
     */
    public final void deleteInlineAttachments(Item ewsItem, ResourceTracker local) {
        // Removes the attachments listed by the local item from the server item
        List<Attachment> attachments = local.attachments;
        try {
            ServiceResponseCollection result = ewsItem.getService().deleteAttachments(attachments);
            // The number of responses and the overall result are logged.
            AppLog.logErrorMessage(this, "sync-attachments", "Deleted inline attachments (" + result.getCount() + "), overall result: " + result.getOverallResult());
        } catch (Exception e) {
            AppLog.logInfoWithThrowable(this, "sync-attachments", "Can't delete inline attachment", e);
        }

    }
}
