/*
 * Tracks two sets of attachment ids, pending and completed, alongside a subscription manager. Each
 * Object-typed helper converts its argument with Number.longValue before changing a set, so a
 * non-Number argument throws ClassCastException. Adding a duplicate or removing an absent id
 * leaves the set unchanged.
 */
package app.attachment.list;

import app.attachments.subscription.AttachmentSubscriptionManager;

import java.util.HashSet;

public final class DownloadIds {

    public final HashSet<Long> pendingIds;

    public final AttachmentSubscriptionManager subscriptions;

    public final HashSet<Long> completedIds;

    public DownloadIds(AttachmentSubscriptionManager subscriptions) {
        this.subscriptions = subscriptions;
        this.pendingIds = new HashSet<>();
        this.completedIds = new HashSet<>();
    }

    public void addPending(Object id) {
        long longValue = ((Number) id).longValue();
        this.pendingIds.add(longValue);
    }

    public void removePending(Object id) {
        long longValue = ((Number) id).longValue();
        this.pendingIds.remove(longValue);
    }

    public void removeCompleted(Object id) {
        long longValue = ((Number) id).longValue();
        this.completedIds.remove(longValue);
    }
}
