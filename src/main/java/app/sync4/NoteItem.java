/*
 * Maps a note record between a local row and a server item. toContentValues flattens the fields
 * into column keys. setRead writes the subject, body and categories onto a server Item. reset
 * deletes the locally stored body file. sync binds the server item. The single field bodyFileKey
 * ties these together: it is the stored syncServerId, the key of the local body file, and the
 * ItemId used for binding.
 */
package app.sync4;

import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.complex.StringList;
import android.content.ContentValues;

import app.exchange.service.ExchangeServiceManager;
import app.exchange.service.ItemFactory;
import app.exchange.service.ResourceTracker;
import app.io.FileStorage;
import b.a.notes.db.NoteFileStore;
import app.notes.list.AppHelpers;
import app.sync.items.ItemTextUtils;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import org.apache.commons.lang3.StringUtils;

public final class NoteItem extends BaseSyncItem {

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The same bodyFileKey value is also the file key in reset and the ItemId in sync, so
        // changing how it is stored affects all three.
        values.put("syncServerId", bodyFileKey);
        values.put("subject", location);
        values.put("body", title);
        values.put("bodyType", syncState);
        values.put("creationDate", createdTime);
        values.put("lastModifiedDate", modifiedTime);
        values.put("tags", categories);
        values.put("folderId", preview);
        return values;
    }

    @Override
    public void setRead(Item serverItem, boolean isUpdate) {
        // Logs a trace of every write at error level, including successful ones.
        AppLog.logErrorMessage(this, "items-sync", "updateExchange");
        // Each property is written in its own try block, so a failure on one is logged and the
        // remaining properties are still written.
        try {
            serverItem.setSubject(location);
        } catch (Exception e) {
            logUpdateError(e, "subject");
        }
        // The body is written when creating, but on an update only when hasFlag(status, 16) holds;
        // otherwise the server's existing body is left untouched.
        if (!isUpdate || AppHelpers.hasFlag(status, 16)) {
            try {
                MessageBody body;
                // Only syncState 2 sends HTML, built by wrapInDiv from subject and body. Any other
                // value, including 0 or 1, sends plain text joined by joinLines.
                if (syncState != 2) {
                    body = new MessageBody(
                            BodyType.Text,
                            ItemTextUtils.joinLines(location, title)
                    );
                    serverItem.getPropertyBag().setObjectFromPropertyDefinition(ItemSchema.Body, body);
                } else {
                    body = new MessageBody(
                            BodyType.HTML,
                            ItemTextUtils.wrapInDiv(location, title)
                    );
                    serverItem.getPropertyBag().setObjectFromPropertyDefinition(ItemSchema.Body, body);
                }
            } catch (Exception e) {
                logUpdateError(e, "body");
            }
        }
        try {
            // parseCategories turns the categories string into a StringList; if it or the write
            // throws, the categories are skipped and logged.
            StringList categoryList = parseCategories();
            serverItem.getPropertyBag().setObjectFromPropertyDefinition(ItemSchema.Categories, categoryList);
        } catch (Exception e) {
            logUpdateError(e, "categories");
        }
    }

    /**
     * Logs and swallows the exception, so a failed property never aborts the rest of setRead.
     */
    public final void logUpdateError(Exception exception, String name) {
        AppLog.logInfoTagged("items-sync", "Can't set " + name, exception);
    }

    @Override
    public void reset() {
        // A null or empty key skips deletion entirely, so items without a stored body file are a
        // no-op.
        if (StringUtils.isNotEmpty(bodyFileKey)) {
            AppLog.logInfoMessage(
                    this,
                    "items-sync",
                    "clearLocalData " + AppLog.describe(bodyFileKey)
            );
            // A false result from delete is only logged; reset never throws for a missing file.
            if (!ServiceLocator.get(FileStorage.class).delete(NoteFileStore.getNoteUri(bodyFileKey))) {
                AppLog.logInfoMessage(
                        this,
                        "items-sync",
                        "Error deleting body: file not found"
                );
            }
        }
    }

    @Override
    public String toString() {
        // Builds a multi-line dump. Null strings print as empty, and numeric fields print as their
        // raw values.
        StringBuilder builder = new StringBuilder("subject: ");

        builder.append(location == null ? "" : location).append('\n').append("create date: ");
        builder.append(createdTime);
        builder.append('\n');

        builder.append("modify date: ");
        builder.append(modifiedTime);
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

    @Override
    public ResourceTracker toSummary(Item serverItem) {
        // Notes carry no attachments, so an empty tracker is returned and nothing is added to the
        // server item.
        return new ResourceTracker();
    }

    @Override
    public Item sync(ExchangeServiceManager service, ItemFactory<?> factory) throws Exception {
        // Fetches the server item by bodyFileKey with the factory's full schema; any failure from
        // bind propagates to the caller.
        return Item.bind(
                service.service,
                new ItemId(bodyFileKey),
                factory.getSchema()
        );
    }

}
