/*
 * Turns one server item into a ContentValues row for the note provider, reading its id, subject,
 * body, dates, categories and parent folder. The id is required: without it the method returns
 * null and reads nothing else. Each later field is read in its own try block, so a field whose
 * read throws is logged and left out while the rest are still filled.
 */
package app.sync4;

import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.ServiceId;
import android.content.ContentValues;

import app.analytics.AppUtils;
import app.gcs2.AppLog;
import app.exchange.service.SyncOperations;
import app.sync.items.ItemTextUtils;


public final class NoteContentValues implements ContentValuesConverter
{
    /**
     * Ignores the planner and returns the same result as toContentValues.
     */
    @Override
    public ContentValues toContentValuesWith(Item item, SyncOperations planner)
    {
        return toContentValues(item);
    }

    @Override
    public ContentValues toContentValues(Item item)
    {
        // Stays empty unless a non-null subject is read. It is reused below when trimming the
        // body, so the body is trimmed against an empty subject if the subject could not be read.
        String subject = "";
        if (item == null) {
            AppLog.logVerboseMessage(this, "items-sync", "invalid item type");
            return null;
        }
        ServiceId itemId;
        try {
            itemId = item.getId();
        } catch (Exception e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
            itemId = null;
        }
        if (itemId == null) return null;

        ContentValues values = new ContentValues();
        //add noteID
        values.put("syncServerId", itemId.getUniqueId());
        // add subject
        try {
            String itemSubject = item.getSubject();
            if (itemSubject != null) {
                subject = itemSubject;
            }
            values.put("subject", subject);
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
        }
        // add body
        try {
            String content = item.getBody().toString();
            // Defaults to 1 and becomes 2 only when the body type's ordinal is 0. If reading the
            // body type throws, the body is still stored with type 1.
            int type = 1;
            try {
                if (item.getBody().getBodyType().ordinal() == 0) {
                    type = 2;
                }
            } catch (ServiceLocalException e) {
                AppLog.logInfoTagged("items-sync", "ServiceLocalException", e);
            }
            // The body type picks the trimming helper: type 2 uses stripLeadingSpace and type 1
            // uses stripPrefix, both given the subject.
            if (type == 2) {
                content = ItemTextUtils.stripLeadingSpace(subject, content);
            } else {
                content = ItemTextUtils.stripPrefix(subject, content);
            }
            values.put("body", content);
            values.put("bodyType", type);
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
        }


        // add createdDate
        try {
            // A null date writes an explicit null, while a read that throws leaves the key out, so
            // an update keeps the stored value in that case.
            if (item.getDateTimeCreated() != null) {
                values.put("creationDate", Long.valueOf(item.getDateTimeCreated().getTime()));
            } else {
                values.putNull("creationDate");
            }
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
        }

        // add modifiedDate
        try {
            if (item.getLastModifiedTime() != null) {
                values.put("lastModifiedDate", Long.valueOf(item.getLastModifiedTime().getTime()));
            } else {
                values.putNull("lastModifiedDate");
            }
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
        }

        // add tags
        try {
            // Categories are joined with AppUtils.joinTabs; if they cannot be read, tags is set to
            // null rather than left out.
            values.put("tags", AppUtils.joinTabs(item.getCategories()));
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "ServiceLocalException", e);
            values.put("tags", (String) null);
        }
        try {
            ServiceId folder = item.getParentFolderId();
            if (folder != null) {
                values.put("folderId", folder.getUniqueId());
            }
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
        }
        return values;
    }
}
