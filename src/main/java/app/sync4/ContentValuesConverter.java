/*
 * Declares how an Exchange item, optionally paired with its local SyncOperations counterpart,
 * becomes ContentValues. It also supplies a shared default that turns the item's attachments into
 * UiAttachment objects through AppUtils.buildAttachment.
 */
package app.sync4;

import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.ComplexPropertyCollection;
import android.content.ContentValues;

import app.analytics.AppUtils;
import app.attachment.sync.UiAttachment;
import app.exchange.service.SyncOperations;
import app.gcs2.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface ContentValuesConverter {
    ContentValues toContentValuesWith(Item serverItem, SyncOperations localItem);

    ContentValues toContentValues(Item serverItem);

    default List<UiAttachment> getAttachments(Item serverItem) {
        try {
            ComplexPropertyCollection attachments = serverItem.getAttachments();

            // A zero count returns an immutable empty list, so callers must not add to it.
            if (attachments.getCount() != 0) {
                List items = attachments.getItems();

                List<UiAttachment> result = new ArrayList<>(attachments.getCount());
                // The collection is raw, hence the unchecked cast; one UiAttachment is built per
                // attachment, in collection order.
                for (Attachment attachment : (List<Attachment>) items) {
                    UiAttachment uiAttachment = AppUtils.buildAttachment(serverItem, attachment);
                    result.add(uiAttachment);
                }

                return result;
            } else {
                return Collections.emptyList();
            }
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("sync-attachments", "ServiceLocalException", e);
        }

        // Reached only after a ServiceLocalException, so null means the attachments could not be
        // read, unlike the empty list returned when there are none.
        return null;
    }
}
