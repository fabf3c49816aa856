/*
 * Callable that finds attachments stored in the database for the same parent as the manager's
 * current states but with no state in the manager yet. It takes the parent id from the first
 * state, picks a query filter by the global app type and runs it through the manager's DAO. It
 * returns the stored entities whose row id matches no known state, in query order.
 */
package app.attachment.list;

import app.attachment.db.filter.AttachmentsByParentLocalIdFilter;
import app.attachment.db.filter.AttachmentsByParentLocalIdOrContentFilter;
import app.attachments.subscription.AttachmentState;
import app.attachments.subscription.AttachmentSubscriptionManager;
import app.dao.BaseDao;
import app.dao.query.QueryExecutor;
import app.gcs2.AppConstants;
import app.gcs2.AppLog;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.repository.ExchangeEntity;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.NoWhenBranchMatchedException;

public final class GetMissingAttachments implements Callable {
    public final AttachmentsListView listView;

    public GetMissingAttachments(AttachmentsListView listView) {
        this.listView = listView;
    }

    @Override
    public final Object call() {
        AttachmentSubscriptionManager manager = listView.subscriptionManager;
        AppLog.debug(manager, "AddAttachments", "getAllAttachmentsForItem() " + manager.attachments.size());
        LinkedList list = new LinkedList<>();
        // With no states there is no parent id to query, so an empty list is returned.
        if (!manager.attachments.isEmpty()) {
            // Only the first state is read, so all states are taken to share one parent.
            long parentId = manager.attachments.get(0).entity.parentLocalId;
            BaseDao dao = manager.downloader;
            AppConstants.AppType appType = AppConstants.appType;
            int ordinal;
            QueryExecutor filter;
            // A null app type or ordinal 0 or 1 selects the parent-id filter; ordinal 2 selects
            // the filter that also matches by content; any other ordinal throws
            // NoWhenBranchMatchedException.
            if (appType != null && (ordinal = appType.ordinal()) != 0 && ordinal != 1) {
                if (ordinal != 2) {
                    throw new NoWhenBranchMatchedException();
                }
                filter = new AttachmentsByParentLocalIdOrContentFilter(parentId);
            } else {
                filter = new AttachmentsByParentLocalIdFilter(parentId);
            }
            List stored = dao.query(filter, dao.mapper);
            // Only counts are compared: equal sizes skip the scan and return an empty list.
            if (manager.attachments.size() != stored.size()) {
                // Collect the stored attachments that have no state in the manager yet
                ArrayList known = new ArrayList<>(manager.attachments);
                Iterator iterator = stored.iterator();
                while (iterator.hasNext()) {
                    ExchangeEntity entity = (AttachmentEntity) iterator.next();
                    boolean missing = true;
                    // Each stored row is checked against every known state, so cost grows as
                    // stored times known.
                    for (Object item : known) {
                        if (entity.rowId == ((AttachmentState) item).entity.rowId) {
                            missing = false;
                            break;
                        }
                    }
                    if (missing) {
                        list.add(entity);
                    }
                }
                AppLog.logInfo(manager, "AddAttachments", list.size() + " missing attachments were found");
            }
        }
        return list;
    }
}
