/*
 * Maps a task record between a local row and a server item. toContentValues flattens the fields
 * into columns. setRead writes them onto a server item, choosing a path by its runtime type. A
 * Task gets every property written, with body and status guarded on updates. An EmailMessage gets
 * flag properties from a version-dependent writer, and other values are written only when they
 * differ. toSummary attaches local inline attachment files to the server item when hasFlag(status,
 * 16) holds, recording opened streams, new attachments and existing inline ones in a
 * ResourceTracker. sync binds the item with either the factory schema or a reduced flagged
 * property set.
 */
package app.sync4;

import microsoft.exchange.webservices.data.core.ExchangeServiceBase;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.Importance;
import microsoft.exchange.webservices.data.core.enumeration.property.Sensitivity;
import microsoft.exchange.webservices.data.core.enumeration.service.TaskStatus;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.item.Task;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.core.service.schema.TaskSchema;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.AttachmentCollection;
import microsoft.exchange.webservices.data.property.complex.ComplexPropertyCollection;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.complex.StringList;
import microsoft.exchange.webservices.data.property.complex.recurrence.pattern.Recurrence;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import app.attachment.db.filter.InlineAttachmentsByParentLocalFilter;
import app.dao.BaseDao;
import app.exchange.service.ExchangeServiceManager;
import app.exchange.service.ItemFactory;
import app.exchange.service.ResourceTracker;
import exchange.version.state.ServerVersions;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import app.common.mime.util.MimeExtensions;
import app.notes.list.AppHelpers;
import app.sync.items.ItemTextUtils;
import app.flagged.batch.FlaggedSyncProperties;
import app.gcs2.AppLog;
import com.garrobex.attachment.AttachmentEntity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;


public final class TaskItem extends BaseSyncItem {

    /**
     * The date fields are longs that setRead converts to Date through AppHelpers.toDate.
     */
    public long startDate;
    public long dueDate;
    public long completedDate;
    public boolean reminderSet;
    /**
     * Only stored when reminderSet is true. In setRead, a nonzero value matters for completed
     * recurring tasks.
     */
    public long reminderDate;
    /**
     * 0 maps to Low and 2 to High; any other value maps to Normal.
     */
    public int importance;
    /**
     * 1, 2 and 3 map to Personal, Private and Confidential; anything else maps to Normal (see
     * getSensitivity).
     */
    public int sensitivity;
    public boolean complete;
    public long recurrenceStartDate;
    public String recurrenceRule;
    public boolean deadOccurrence;
    public boolean regenerateRecurrence;
    /**
     * When true, sync binds with an id-only set plus the flagged properties instead of the factory
     * schema.
     */
    public boolean idOnlySync;

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("syncServerId", bodyFileKey);
        values.put("subject", location);
        values.put("body", title);
        values.put("body_type", syncState);
        values.put("utc_start_date", startDate);
        values.put("utc_due_date", dueDate);
        values.put("completed_date", completedDate);
        values.put("creation_date", createdTime);
        values.put("last_modified_date", modifiedTime);
        values.put("complete", complete);
        values.put("reminder_set", reminderSet);

        // A reminder date is kept only while the reminder is set. For example, reminderSet false
        // with reminderDate 1000 stores NULL, not 1000.
        if (reminderSet) {
            values.put("reminder_date", reminderDate);
        } else {
            values.putNull("reminder_date");
        }

        values.put("importance", importance);
        values.put("sensitivity", sensitivity);
        values.put("tags", categories);

        values.put("rrule", recurrenceRule);
        values.put("rrule_start_date", recurrenceStartDate);
        values.put("dead_occur", deadOccurrence);
        values.put("regenerate", regenerateRecurrence);
        values.put("folderId", preview);

        return values;
    }

    @Override
    public void setRead(Item serverItem, boolean isUpdate) {
        AppLog.logErrorMessage(this, "items-sync", "updateExchange");
        // A full task: each property is written in its own try block, so one failure does not stop
        // the rest.
        if (serverItem instanceof Task) {
            Task taskRequest = (Task) serverItem;
            try {
                taskRequest.getPropertyBag().setObjectFromPropertyDefinition(ItemSchema.Subject, location);
            } catch (Exception e) {
                logUpdateError(e, "subject");
            }

            // As with notes, the body is written on create, or on update only when hasFlag(status,
            // 16) holds.
            if (!isUpdate || AppHelpers.hasFlag(status, 16)) {
                try {
                    BodyType mainBodyType = BodyType.Text;
                    // Here only syncState 1 means plain text and every other value means HTML. The
                    // body is the title field as is, with no wrapping.
                    if (syncState != 1) {
                        mainBodyType = BodyType.HTML;
                    }
                    MessageBody body =
                            new MessageBody(mainBodyType, title);
                    taskRequest.getPropertyBag().setObjectFromPropertyDefinition(ItemSchema.Body, body);
                } catch (Exception e) {
                    logUpdateError(e, "body");
                }
            }

            try {
                Date startDateDate = AppHelpers.toDate(startDate, true);
                taskRequest.getPropertyBag().setObjectFromPropertyDefinition(TaskSchema.StartDate, startDateDate);
            } catch (Exception e) {
                logUpdateError(e, "start date");
            }

            try {
                Date dueDateDate = AppHelpers.toDate(dueDate, true);
                taskRequest.getPropertyBag().setObjectFromPropertyDefinition(TaskSchema.DueDate, dueDateDate);
            } catch (Exception e) {
                logUpdateError(e, "due date");
            }

            // Set only on an update where the server's IsComplete differs from the local complete
            // flag. Both the status write and the reminder override below depend on it.
            boolean isCompletePredicate = false;

            if (isUpdate) {
                try {
                    // Only ServiceLocalException is caught. If reading fails that way, the flag
                    // stays false and the status is not rewritten.
                    if ((boolean) taskRequest.getPropertyBag()
                            .getObjectFromPropertyDefinition(TaskSchema.IsComplete) != complete) {
                        isCompletePredicate = true;
                    }
                } catch (ServiceLocalException exception) {
                    AppLog.logInfoTagged("items-sync", "Can't get task's status", exception);
                }
            }

            // Status is written on creation or when completion changed. For example, server false
            // and local true gives Completed, and the reverse gives NotStarted.
            if (isCompletePredicate || !isUpdate) {
                try {
                    TaskStatus taskStatus;
                    if (complete) {
                        taskStatus = TaskStatus.Completed;
                    } else {
                        taskStatus = TaskStatus.NotStarted;
                    }
                    taskRequest.getPropertyBag().setObjectFromPropertyDefinition(TaskSchema.Status, taskStatus);
                } catch (Exception e) {
                    logUpdateError(e, "status");
                }
            }

            try {
                // The reminder flag and due-by date are written on every call, even when
                // reminderSet is false.
                taskRequest.setIsReminderSet(reminderSet);
                taskRequest.setReminderDueBy(AppHelpers.toDate(reminderDate, false));

                // Runs after the write above, so for a completed recurring task with a nonzero
                // reminderDate, the reminder ends up on regardless of reminderSet.
                if (isCompletePredicate && complete && hasRecurrence() && 0 != reminderDate) {
                    AppLog
                            .logWarning(
                                    "items-sync",
                                    "completed recurring task with reminder detected: set reminderFlag"
                            );
                    taskRequest.setIsReminderSet(Boolean.TRUE);
                }

            } catch (Exception e) {
                logUpdateError(e, "reminder");
            }
            try {
                Importance important;
                // Example mapping: importance 2 gives High, 0 gives Low, and 1 or any other value
                // gives Normal.
                switch (importance) {
                    case 0:
                        important = Importance.Low;
                        break;
                    case 2:
                        important = Importance.High;
                        break;
                    default:
                        important = Importance.Normal;
                        break;
                }
                taskRequest.getPropertyBag().setObjectFromPropertyDefinition(ItemSchema.Importance, important);
            } catch (Exception e) {
                logUpdateError(e, "importance");
            }
            try {
                Sensitivity sensitivity = getSensitivity();
                taskRequest.getPropertyBag().setObjectFromPropertyDefinition(ItemSchema.Sensitivity, sensitivity);
            } catch (Exception e) {
                logUpdateError(e, "sensitivity");
            }
            try {
                StringList categories = parseCategories();
                taskRequest.getPropertyBag().setObjectFromPropertyDefinition(ItemSchema.Categories, categories);
            } catch (Exception e) {
                logUpdateError(e, "categories");
            }
            try {
                // On update the recurrence is rewritten only when matchesRecurrence reports a
                // difference; on create it is always built by parseRecurrence and written.
                if (isUpdate && ItemTextUtils.matchesRecurrence(taskRequest, this)) {
                    // Recurrence already up to date
                } else {
                    Recurrence recurrencePattern = ItemTextUtils.parseRecurrence(this);
                    taskRequest.getPropertyBag().setObjectFromPropertyDefinition(TaskSchema.Recurrence, recurrencePattern);
                }
            } catch (Exception e) {
                logUpdateError(e, "recurrence");
            }
        } else if (serverItem instanceof EmailMessage) {
            // A flagged message: flag fields come from a writer chosen by server version. The
            // remaining properties are compared first and written only when they differ, so
            // unchanged values are not re-sent.
            EmailMessage emailRequest = (EmailMessage) serverItem;
            // Servers older than 2013 get TaskPropertiesWriter; 2013 or later get EmailFlagWriter.
            // Either one runs before the comparisons below.
            ExchangeServiceBase service = emailRequest.getService();
            (!ServerVersions.isExchange2013OrLater(service)
                    ? new TaskPropertiesWriter()
                    : new EmailFlagWriter()).applyTo(emailRequest, this);

            try {
                Importance important;
                switch (importance) {
                    case 0:
                        important = Importance.Low;
                        break;
                    case 2:
                        important = Importance.High;
                        break;
                    default:
                        important = Importance.Normal;
                        break;
                }
                // Same importance mapping as the task path, but the write is skipped when the
                // server already has that value.
                if (emailRequest.getImportance() != important) {
                    emailRequest.getPropertyBag().setObjectFromPropertyDefinition(ItemSchema.Importance, important);
                }
            } catch (Exception e) {
                AppLog.logInfoTagged("items-sync", "Can't handle importance update", e);
            }
            try {
                // The due-by date is written only when turning the reminder on. Turning it off
                // leaves the server's date in place, and an unchanged flag writes nothing.
                if (emailRequest.getIsReminderSet() != reminderSet) {
                    emailRequest.setIsReminderSet(reminderSet);
                    if (reminderSet) {
                        emailRequest.setReminderDueBy(AppHelpers.toDate(reminderDate, false));
                    }
                }
            } catch (Exception e) {
                AppLog.logInfoTagged("items-sync", "Can't handle reminder update", e);
            }
            try {
                Sensitivity sensitivity = getSensitivity();
                if (emailRequest.getSensitivity() != sensitivity) {
                    emailRequest.getPropertyBag().setObjectFromPropertyDefinition(ItemSchema.Sensitivity, sensitivity);
                }
            } catch (Exception e) {
                AppLog.logInfoTagged("items-sync", "Can't handle sensitivity update", e);
            }
            try {
                StringList categories = parseCategories();
                // Objects.equals also treats two null lists as equal, so no write happens in that
                // case.
                if (!Objects.equals(categories, emailRequest.getCategories())) {
                    emailRequest.getPropertyBag().setObjectFromPropertyDefinition(ItemSchema.Categories, categories);
                }
            } catch (Exception e) {
                AppLog.logInfoTagged("items-sync", "Can't handle categories update", e);
            }
        } else {
            // Any other item type is logged and left unchanged.
            AppLog.logInfoMessage(this, "items-sync", "server item is not a task or email message");
        }
    }

    @Override
    public ResourceTracker toSummary(Item serverItem) {
        // Every Throwable, including checked ones from opening files, is rethrown unchanged
        // through sneakyThrow.
        try {
            // Without the flag, or when the DAO is null or finds nothing, an empty tracker with
            // closed left false is returned.
            if (AppHelpers.hasFlag(status, 16)) {
                // Uploads the local inline attachments and collects the server's inline attachments to delete
                SyncDependencies uploader = new SyncDependencies();
                String ownerLocalId = serverId;
                ResourceTracker tracker = new ResourceTracker();
                // The appSettings field is used as the attachment DAO; the query selects the
                // inline attachments owned by serverId.
                BaseDao attachmentDao = uploader.appSettings;
                List list;
                if (attachmentDao != null) {
                    list = attachmentDao.query(new InlineAttachmentsByParentLocalFilter(ownerLocalId), attachmentDao.mapper);
                } else {
                    list = null;
                }
                AppLog.logErrorMessage(uploader, "sync-attachments",
                        "Found " + (list != null ? Integer.valueOf(list.size()) : null) + " inlines to upload");
                if (list != null && !list.isEmpty()) {
                    // Set as soon as there is at least one local inline attachment, even if every
                    // file later turns out to be missing.
                    tracker.closed = true;
                    for (Object item : list) {
                        AttachmentEntity entity = (AttachmentEntity) item;
                        File file;
                        // An entity with an empty downloadLocation yields no file and is skipped
                        // with a warning.
                        if (StringUtils.isNotEmpty(entity.downloadLocation)) {
                            file = uploader.fileStorage.getFile(Uri.parse(entity.downloadLocation));
                        } else {
                            file = null;
                        }
                        if (file != null) {
                            MimeTypeResolverHolder resolver = uploader.fileTypeResolver;
                            String contentType;
                            // Content type fallback order: the stored type unless it is empty or
                            // application/octet-stream, then the resolver, then image/jpeg. For
                            // example, a stored octet-stream with an empty resolver result gives
                            // image/jpeg.
                            if (!StringUtils.isEmpty(entity.contentType) && !"application/octet-stream".equals(entity.contentType)) {
                                contentType = entity.contentType;
                            } else {
                                contentType = resolver.mimeResolver.getMimeType(file);
                                if (StringUtils.isEmpty(contentType)) {
                                    contentType = "image/jpeg";
                                }
                            }
                            String fileName;
                            // A name that already has an extension is kept. Otherwise an extension
                            // is looked up by the lower-cased type, defaulting to jpeg. For
                            // example, "photo" with type "image/PNG" looks up "image/png", and an
                            // empty lookup gives "photo.jpeg".
                            if (StringUtils.isNotEmpty(FilenameUtils.getExtension(entity.name))) {
                                fileName = entity.name;
                            } else {
                                StringBuilder builder = new StringBuilder().append(entity.name).append(".");
                                String extension;
                                if (contentType.length() == 0) {
                                    extension = null;
                                } else {
                                    extension = MimeExtensions.extensionsByMimeType.get(contentType.toLowerCase(Locale.US));
                                }
                                if (StringUtils.isEmpty(extension)) {
                                    extension = "jpeg";
                                }
                                fileName = builder.append(extension).toString();
                            }
                            // The stream is left open and recorded in tracker.streams, so it
                            // outlives this method along with the attachment that reads from it.
                            InputStream stream = uploader.fileStorage.openInputStream(file);
                            AttachmentCollection attachments = serverItem.getAttachments();
                            FileAttachment fileAttachment = attachments.addFileAttachment(fileName, stream);
                            String contentId = entity.contentId;
                            fileAttachment.setContentId(contentId);
                            fileAttachment.setContentType(contentType);
                            fileAttachment.setIsInline(false);
                            tracker.streams.add(stream);
                            // Keyed by the entity's rowId, linking each local attachment row to
                            // the server attachment created for it.
                            tracker.itemCache.put(entity.rowId, fileAttachment);
                        } else {
                            AppLog.logWarningMessage(uploader, "sync-attachments", "Missing file for inline attachment upload");
                        }
                    }
                    AppLog.logVerboseMessage(uploader, "sync-attachments", "Adding inline attachments to delete list");
                    // The scan runs after the uploads, but the new attachments were added with
                    // isInline false, so only inline attachments already on the server are
                    // collected.
                    ComplexPropertyCollection serverAttachments = serverItem.getAttachments();
                    // The inline attachments collected here are the ones that go into the
                    // delete list below.
                    ArrayList<Object> inlineAttachments = new ArrayList<>();
                    for (Object item : serverAttachments) {
                        Attachment attachment = (Attachment) item;
                        if (attachment.getIsInline()) {
                            inlineAttachments.add(item);
                        }
                    }
                    // Walks the positions from the last one down
                    for (int index = inlineAttachments.size() - 1; index >= 0; index--) {
                        ComplexPropertyCollection currentAttachments = serverItem.getAttachments();
                        Attachment attachment = (Attachment) inlineAttachments.get(index);
                        // The server's inline attachments end up in tracker.attachments in reverse
                        // of their collection order.
                        tracker.attachments.add(attachment);
                    }
                    return tracker;
                }
                return tracker;
            }
            return new ResourceTracker();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Shared by both setRead paths, so the task and message mappings stay identical.
     */
    public Sensitivity getSensitivity() {
        Sensitivity sensitive;
        switch (sensitivity) {
            case 1:
                sensitive = Sensitivity.Personal;
                break;
            case 2:
                sensitive = Sensitivity.Private;
                break;
            case 3:
                sensitive = Sensitivity.Confidential;
                break;
            default:
                sensitive = Sensitivity.Normal;
                break;
        }
        return sensitive;
    }

    /**
     * Logs and swallows the exception, so setRead moves on to the next property.
     */
    public final void logUpdateError(Exception exception, String name) {
        AppLog.logInfoTagged("items-sync", "Can't set " + name, exception);
    }

    @Override
    public String toString() {
        // Dumps every field on its own line, with null strings shown as empty.
        StringBuilder builder = new StringBuilder("subject: ");

        builder.append(location == null ? "" : location).append('\n').append("start date: ");
        builder.append(startDate);
        builder.append('\n');

        builder.append("due date: ");
        builder.append(dueDate);
        builder.append('\n');

        builder.append("complete date: ");
        builder.append(completedDate);
        builder.append('\n');

        builder.append("reminder date: ");
        builder.append(reminderDate);
        builder.append('\n');

        builder.append("create date: ");
        builder.append(createdTime);
        builder.append('\n');

        builder.append("last modified date: ");
        builder.append(modifiedTime);
        builder.append('\n');

        builder.append("rrule: ");
        builder.append(recurrenceRule == null ? "" : recurrenceRule).append('\n').append("rrule dead occur: ");
        builder.append(deadOccurrence);
        builder.append('\n');

        builder.append("rrule regen: ");
        builder.append(regenerateRecurrence);
        builder.append('\n');

        builder.append("rrule start date: ");
        builder.append(recurrenceStartDate);
        builder.append('\n');

        builder.append("isComplete: ");
        builder.append(complete);
        builder.append('\n');

        builder.append("isReminderSet: ");
        builder.append(reminderSet);
        builder.append('\n');

        builder.append("importance: ");
        builder.append(importance);
        builder.append('\n');

        builder.append("sensitivity: ");
        builder.append(sensitivity);
        builder.append('\n');

        builder.append("tags: ");
        builder.append(categories == null ? "" : categories).append('\n').append("body: ");
        builder.append(title == null ? "" : title).append('\n').append("bodyType: ");
        builder.append(syncState);
        builder.append('\n');

        builder.append("local id: ");
        builder.append(serverId == null ? "" : serverId).append('\n').append("server id: ");
        builder.append(bodyFileKey == null ? "" : bodyFileKey).append('\n').append("folder id: ");

        return builder.append(preview != null ? preview : "").append('\n').toString();
    }

    public boolean hasRecurrence() {
        // True for any non-null, non-empty rule; used only for the reminder override in setRead.
        return !TextUtils.isEmpty(recurrenceRule);
    }

    @Override
    public Item sync(ExchangeServiceManager service, ItemFactory<?> factory) throws Exception {
        PropertySet proSet;
        // The id-only set is extended with the full flagged set for servers older than 2013, or
        // the flagged-only set otherwise. If addRange fails, it is logged and binding proceeds
        // with the smaller set.
        if (idOnlySync) {
            proSet = new PropertySet(
                    BasePropertySet.IdOnly,
                    FlaggedSyncProperties.idOnlySet.iterator()
            );
            try {
                proSet.addRange(
                        !ServerVersions.isExchange2013OrLater(service.service)
                                ? FlaggedSyncProperties.fullFlaggedSet
                                : FlaggedSyncProperties.flaggedOnlySet
                );
            } catch (Exception e) {
                AppLog.logInfoMessage(
                        this,
                        "items-sync",
                        "Can't prepare property set for sync"
                );
            }
        } else {
            // Non-flagged syncs bind with the factory's full schema, as NoteItem does.
            proSet = factory.getSchema();
        }
        return Item.bind(
                service.service,
                new ItemId(bodyFileKey),
                proSet
        );
    }

    /**
     * The cast to T is erased, so the Throwable is rethrown unchanged without being declared. The
     * method never returns; its RuntimeException return type only lets callers write throw
     * sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
