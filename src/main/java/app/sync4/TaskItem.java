package app.sync4;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import app.attachment.db.filter.InlineAttachmentsByParentLocalFilter;
import app.dao.BaseDao;
import app.exchange.service.ExchangeServiceManager;
import app.exchange.service.ItemFactory;
import app.exchange.service.ResourceTracker;
import app.common.mime.util.MimeExtensions;
import app.notes.list.AppHelpers;
import app.sync.items.ItemTextUtils;
import app.flagged.batch.FlaggedSyncProperties;
import app.gcs2.AppLog;
import com.garrobex.attachment.AttachmentEntity;
import j.a.a.a.e.a.b1;
import j.a.a.a.e.a.n0;
import j.a.a.a.e.a.r0;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Sync item for a task. It can be pushed either to a server task or to a flagged email message.
 */
public final class TaskItem extends BaseSyncItem {

    public long startDate;
    public long dueDate;
    public long completedDate;
    public boolean reminderSet;
    public long reminderDate;
    public int importance;
    public int sensitivity;
    public boolean complete;
    public long recurrenceStartDate;
    public String recurrenceRule;
    public boolean deadOccurrence;
    public boolean regenerateRecurrence;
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

        // When no reminder is set, the column is explicitly nulled so an earlier reminder date is
        // not left behind.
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
    public void setRead(j.a.a.a.c.r.h0.f_2 serverItem, boolean isUpdate) {
        AppLog.logErrorMessage(this, "items-sync", "updateExchange");
        if (serverItem instanceof j.a.a.a.c.r.h0.l_2) {
            j.a.a.a.c.r.h0.l_2 taskRequest = (j.a.a.a.c.r.h0.l_2) serverItem;
            try {
                taskRequest.c_3.k(j.a.a.a.c.r.i0.g_2.p_2, location);
            } catch (Exception e) {
                logUpdateError(e, "subject");
            }

            // Unlike NoteItem, only syncState 1 means plain text here, and the subject is not
            // added to the body. For example, syncState 0 sends HTML from a task but plain text
            // from a note.
            if (!isUpdate || AppHelpers.hasFlag(status, 16)) {
                try {
                    j.a.a.a.c.n.d.b_2 mainBodyType = j.a.a.a.c.n.d.b_2.Text;
                    if (syncState != 1) {
                        mainBodyType = j.a.a.a.c.n.d.b_2.HTML;
                    }
                    r0 body =
                            new r0(mainBodyType, title);
                    taskRequest.c_3.k(j.a.a.a.c.r.i0.g_2.n, body);
                } catch (Exception e) {
                    logUpdateError(e, "body");
                }
            }

            try {
                Date startDateDate = AppHelpers.toDate(startDate, true);
                taskRequest.c_3.k(j.a.a.a.c.r.i0.m.t0, startDateDate);
            } catch (Exception e) {
                logUpdateError(e, "start date");
            }

            try {
                Date dueDateDate = AppHelpers.toDate(dueDate, true);
                taskRequest.c_3.k(j.a.a.a.c.r.i0.m.k0, dueDateDate);
            } catch (Exception e) {
                logUpdateError(e, "due date");
            }

            boolean isCompletePredicate = false;

            // Completion is compared with the server value only on updates. If reading it fails,
            // the flag stays false and the status is not rewritten.
            if (isUpdate) {
                try {
                    if ((boolean) taskRequest.c_3
                            .f(j.a.a.a.c.r.i0.m.m0) != complete) {
                        isCompletePredicate = true;
                    }
                } catch (j.a.a.a.c.o.c.a.c exception) {
                    AppLog.logInfoTagged("items-sync", "Can't get task's status", exception);
                }
            }

            // New items always get a status. Updates get one only when completion changed, and it
            // is either Completed or NotStarted.
            if (isCompletePredicate || !isUpdate) {
                try {
                    j.a.a.a.c.n.f.s taskStatus;
                    if (complete) {
                        taskStatus = j.a.a.a.c.n.f.s.Completed;
                    } else {
                        taskStatus = j.a.a.a.c.n.f.s.NotStarted;
                    }
                    taskRequest.c_3.k(j.a.a.a.c.r.i0.m.u0, taskStatus);
                } catch (Exception e) {
                    logUpdateError(e, "status");
                }
            }

            try {
                taskRequest.O(reminderSet);
                taskRequest.P(AppHelpers.toDate(reminderDate, false));

                // If the task has just become complete, is recurring and has a nonzero reminder
                // date, the reminder flag is forced on, even when reminderSet is false.
                if (isCompletePredicate && complete && hasRecurrence() && 0 != reminderDate) {
                    AppLog
                            .logWarning(
                                    "items-sync",
                                    "completed recurring task with reminder detected: set reminderFlag"
                            );
                    taskRequest.O(Boolean.TRUE);
                }

            } catch (Exception e) {
                logUpdateError(e, "reminder");
            }
            try {
                j.a.a.a.c.n.d.g_2 important;
                // 0 maps to Low and 2 to High. Every other value, 1 included, maps to Normal.
                switch (importance) {
                    case 0:
                        important = j.a.a.a.c.n.d.g_2.Low;
                        break;
                    case 2:
                        important = j.a.a.a.c.n.d.g_2.High;
                        break;
                    default:
                        important = j.a.a.a.c.n.d.g_2.Normal;
                        break;
                }
                taskRequest.c_3.k(j.a.a.a.c.r.i0.g_2.y, important);
            } catch (Exception e) {
                logUpdateError(e, "importance");
            }
            try {
                j.a.a.a.c.n.d.r sensitivity = getSensitivity();
                taskRequest.c_3.k(j.a.a.a.c.r.i0.g_2.s, sensitivity);
            } catch (Exception e) {
                logUpdateError(e, "sensitivity");
            }
            try {
                b1 categories = parseCategories();
                taskRequest.c_3.k(j.a.a.a.c.r.i0.g_2.x, categories);
            } catch (Exception e) {
                logUpdateError(e, "categories");
            }
            try {
                // On an update a matching recurrence is skipped. A new item always gets the parsed
                // pattern.
                if (isUpdate && ItemTextUtils.matchesRecurrence(taskRequest, this)) {
                    // Recurrence already up to date
                } else {
                    j.a.a.a.e.a.h1.b.a recurrencePattern = ItemTextUtils.parseRecurrence(this);
                    taskRequest.c_3.k(j.a.a.a.c.r.i0.m.s0, recurrencePattern);
                }
            } catch (Exception e) {
                logUpdateError(e, "recurrence");
            }
        } else if (serverItem instanceof j.a.a.a.c.r.h0.e_2) {
            j.a.a.a.c.r.h0.e_2 emailRequest = (j.a.a.a.c.r.h0.e_2) serverItem;
            // Servers older than Exchange 2013 get TaskPropertiesWriter. 2013 and later get
            // EmailFlagWriter.
            j.a.a.a.c.g_2 service = emailRequest.b_4;
            (service.j_3.compareTo(ExchangeVersion.Exchange2013) < 0
                    ? new TaskPropertiesWriter()
                    : new EmailFlagWriter()).applyTo(emailRequest, this);

            try {
                j.a.a.a.c.n.d.g_2 important;
                switch (importance) {
                    case 0:
                        important = j.a.a.a.c.n.d.g_2.Low;
                        break;
                    case 2:
                        important = j.a.a.a.c.n.d.g_2.High;
                        break;
                    default:
                        important = j.a.a.a.c.n.d.g_2.Normal;
                        break;
                }
                if (emailRequest.A() != important) {
                    emailRequest.c_3.k(j.a.a.a.c.r.i0.g_2.y, important);
                }
            } catch (Exception e) {
                AppLog.logInfoTagged("items-sync", "Can't handle importance update", e);
            }
            try {
                if (emailRequest.B() != reminderSet) {
                    emailRequest.O(reminderSet);
                    // A date is written only when the reminder is turned on. A changed reminder
                    // date with the flag unchanged is not sent.
                    if (reminderSet) {
                        emailRequest.P(AppHelpers.toDate(reminderDate, false));
                    }
                }
            } catch (Exception e) {
                AppLog.logInfoTagged("items-sync", "Can't handle reminder update", e);
            }
            try {
                j.a.a.a.c.n.d.r sensitivity = getSensitivity();
                if (emailRequest.G() != sensitivity) {
                    emailRequest.c_3.k(j.a.a.a.c.r.i0.g_2.s, sensitivity);
                }
            } catch (Exception e) {
                AppLog.logInfoTagged("items-sync", "Can't handle sensitivity update", e);
            }
            try {
                b1 categories = parseCategories();
                // The categories are rewritten only when they are not equal to the server list.
                if (!Objects.equals(categories, emailRequest.s())) {
                    emailRequest.c_3.k(j.a.a.a.c.r.i0.g_2.x, categories);
                }
            } catch (Exception e) {
                AppLog.logInfoTagged("items-sync", "Can't handle categories update", e);
            }
        } else {
            AppLog.logInfoMessage(this, "items-sync", "server item is not a task or email message");
        }
    }

    @Override
    public ResourceTracker toSummary(j.a.a.a.c.r.h0.f_2 serverItem) {
        try {
            if (AppHelpers.hasFlag(status, 16)) {
                // Uploads the local inline attachments and collects the server's inline attachments to delete
                InlineAttachmentUploader uploader = new InlineAttachmentUploader();
                String ownerLocalId = serverId;
                ResourceTracker tracker = new ResourceTracker();
                BaseDao attachmentDao = uploader.attachmentDao;
                List list;
                // With no DAO the list is null, so an empty tracker is returned with hasInlines
                // false.
                if (attachmentDao != null) {
                    list = attachmentDao.find(new InlineAttachmentsByParentLocalFilter(ownerLocalId), attachmentDao.columns);
                } else {
                    list = null;
                }
                AppLog.logErrorMessage(uploader, "sync-attachments",
                        "Found " + (list != null ? Integer.valueOf(list.size()) : null) + " inlines to upload");
                if (list != null && !list.isEmpty()) {
                    tracker.hasInlines = true;
                    for (Object item : list) {
                        AttachmentEntity entity = (AttachmentEntity) item;
                        File file;
                        if (StringUtils.isNotEmpty(entity.contentUri)) {
                            file = uploader.fileAccess.getFile(Uri.parse(entity.contentUri));
                        } else {
                            file = null;
                        }
                        // An entity whose file cannot be resolved is logged and skipped, and it
                        // gets no entry in uploadedAttachments.
                        if (file != null) {
                            MimeTypeResolver resolver = uploader.mimeTypeResolver;
                            String contentType;
                            // A stored MIME type is used unless it is empty or
                            // application/octet-stream. Otherwise the type is detected from the
                            // file, with image/jpeg when detection gives nothing.
                            if (!StringUtils.isEmpty(entity.mimeType) && !"application/octet-stream".equals(entity.mimeType)) {
                                contentType = entity.mimeType;
                            } else {
                                contentType = resolver.detector.detect(file);
                                if (StringUtils.isEmpty(contentType)) {
                                    contentType = "image/jpeg";
                                }
                            }
                            String fileName;
                            if (StringUtils.isNotEmpty(FilenameUtils.getExtension(entity.fileName))) {
                                fileName = entity.fileName;
                            } else {
                                // The name gets an extension looked up from the content type, with
                                // jpeg when none is mapped. For example, "scan" with an unmapped
                                // type becomes "scan.jpeg".
                                StringBuilder builder = new StringBuilder().append(entity.fileName).append(".");
                                String extension;
                                if (contentType.length() == 0) {
                                    extension = null;
                                } else {
                                    // Locale.US keeps the lowercase key the same on every device
                                    // locale, for example on Turkish, where "I" would lowercase to
                                    // a dotless i.
                                    extension = MimeExtensions.extensionsByMimeType.get(contentType.toLowerCase(Locale.US));
                                }
                                if (StringUtils.isEmpty(extension)) {
                                    extension = "jpeg";
                                }
                                fileName = builder.append(extension).toString();
                            }
                            // The stream is not closed here. It is handed to tracker.streams
                            // together with the attachment that reads from it.
                            InputStream stream = uploader.fileAccess.openStream(file);
                            j.a.a.a.e.a.b_2 attachments = serverItem.q();
                            j.a.a.a.e.a.t fileAttachment = new j.a.a.a.e.a.t(attachments.j_3);
                            if (fileAttachment.j(fileAttachment.h, fileName)) {
                                fileAttachment.h = fileName;
                                fileAttachment.k();
                            }
                            fileAttachment.B();
                            fileAttachment.o = stream;
                            fileAttachment.p = null;
                            attachments.B(fileAttachment, false);
                            String contentId = entity.contentId;
                            if (fileAttachment.j(fileAttachment.j_3, contentId)) {
                                fileAttachment.j_3 = contentId;
                                fileAttachment.k();
                            }
                            if (fileAttachment.j(fileAttachment.i, contentType)) {
                                fileAttachment.i = contentType;
                                fileAttachment.k();
                            }
                            j.a.a.a.c.c.o(fileAttachment.f.b_4, ExchangeVersion.Exchange2010, "IsInline");
                            if (fileAttachment.j(fileAttachment.n, Boolean.FALSE)) {
                                fileAttachment.n = false;
                                fileAttachment.k();
                            }
                            tracker.streams.add(stream);
                            // Keyed by the local attachment id, so each upload can be matched back
                            // to its local row.
                            tracker.uploadedAttachments.put(entity.id, fileAttachment);
                        } else {
                            AppLog.logWarningMessage(uploader, "sync-attachments", "Missing file for inline attachment upload");
                        }
                    }
                    AppLog.logVerboseMessage(uploader, "sync-attachments", "Adding inline attachments to delete list");
                    j.a.a.a.e.a.h_2 serverAttachments = serverItem.q();
                    // Only the count collected here is used below. It sets how many positions of
                    // the server list go into the delete list.
                    ArrayList<Object> inlineAttachments = new ArrayList<>();
                    for (Object item : serverAttachments) {
                        j.a.a.a.e.a.a attachment = (j.a.a.a.e.a.a) item;
                        if (attachment.y()) {
                            inlineAttachments.add(item);
                        }
                    }
                    // Walks the positions from the last one down
                    for (int index = inlineAttachments.size() - 1; index >= 0; index--) {
                        j.a.a.a.e.a.h_2 currentAttachments = serverItem.q();
                        j.a.a.a.e.a.a attachment = (j.a.a.a.e.a.a) currentAttachments.f.get(index);
                        tracker.attachmentsToDelete.add(attachment);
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
     * 1, 2 and 3 map to Personal, Private and Confidential. Every other value maps to Normal.
     */
    public j.a.a.a.c.n.d.r getSensitivity() {
        j.a.a.a.c.n.d.r sensitive;
        switch (sensitivity) {
            case 1:
                sensitive = j.a.a.a.c.n.d.r.Personal;
                break;
            case 2:
                sensitive = j.a.a.a.c.n.d.r.Private;
                break;
            case 3:
                sensitive = j.a.a.a.c.n.d.r.Confidential;
                break;
            default:
                sensitive = j.a.a.a.c.n.d.r.Normal;
                break;
        }
        return sensitive;
    }

    public final void logUpdateError(Exception exception, String name) {
        AppLog.logInfoTagged("items-sync", "Can't set " + name, exception);
    }

    @Override
    public String toString() {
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
        // A null or empty rule both count as no recurrence.
        return !TextUtils.isEmpty(recurrenceRule);
    }

    @Override
    public j.a.a.a.c.r.h0.f_2 sync(ExchangeServiceManager service, ItemFactory<?> factory) throws Exception {
        j.a.a.a.c.l_2 proSet;
        if (idOnlySync) {
            proSet = new j.a.a.a.c.l_2(
                    j.a.a.a.c.n.d.a.IdOnly,
                    FlaggedSyncProperties.idOnlySet.iterator()
            );
            try {
                proSet.a(
                        service.version.compareTo(
                                ExchangeVersion.Exchange2013) < 0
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
            proSet = factory.getPropertySet();
        }
        return j.a.a.a.c.r.h0.f_2.p(
                service.service,
                new n0(bodyFileKey),
                proSet
        );
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
