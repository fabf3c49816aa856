package app.sync4;

import android.content.ContentValues;

import app.analytics.AppUtils;
import app.attachment.sync.UiAttachment;
import app.exchange.service.SyncOperations;
import app.gcs2.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface ContentValuesConverter {
    ContentValues toContentValuesWith(j.a.a.a.c.r.h0.f_2 serverItem, SyncOperations localItem);

    ContentValues toContentValues(j.a.a.a.c.r.h0.f_2 serverItem);

    /**
     * Returns an empty list when there are no attachments, but null when reading them fails, so
     * callers must tell the two apart.
     */
    default List<UiAttachment> getAttachments(j.a.a.a.c.r.h0.f_2 serverItem) {
        try {
            j.a.a.a.e.a.h_2 attachments = serverItem.q();

            if (attachments.A() != 0) {
                List items = attachments.f;

                // The list is presized to the attachment count.
                List<UiAttachment> result = new ArrayList<>(attachments.A());
                for (j.a.a.a.e.a.a attachment : (List<j.a.a.a.e.a.a>) items) {
                    UiAttachment uiAttachment = AppUtils.buildAttachment(serverItem, attachment);
                    result.add(uiAttachment);
                }

                return result;
            } else {
                return Collections.emptyList();
            }
        } catch (j.a.a.a.c.o.c.a.c e) {
            AppLog.logInfoTagged("sync-attachments", "ServiceLocalException", e);
        }

        return null;
    }
}
