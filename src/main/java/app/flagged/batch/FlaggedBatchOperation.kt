/*
 * Writes a batch of server changes through the item syncer and, for each newly created email,
 * stores a flagged-details row with its sender and display recipients, keyed to the new local
 * message id. writeItems queues adds, updates and deletes, applies them as one batch, and inserts
 * detail rows only when the result count matches the change count.
 */
package app.flagged.batch

import microsoft.exchange.webservices.data.core.service.item.EmailMessage
import microsoft.exchange.webservices.data.core.service.schema.EmailMessageSchema
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema
import microsoft.exchange.webservices.data.property.complex.EmailAddress
import android.content.ContentProviderResult
import app.flagged.details.FlaggedDetailsLoader
import app.gcs2.AppLog
import app.sync4.ItemSyncer
import com.garrobex.flagged.repository.FlaggedDetailsEntity

internal class FlaggedBatchOperation(
        contentProviderAdapter: ItemSyncer<*>,
        private val flaggedRepository: FlaggedDetailsLoader
) : ContentWriter(contentProviderAdapter) {

    override fun writeItems(changesData: ServerChanges.ChangesData): Array<ContentProviderResult>? {
        // Clearing first keeps operations left from an earlier call out of this batch.
        contentProviderAdapter.pendingOperations.clear()
        contentProviderAdapter.batchAddItems(changesData.createdItems)
        contentProviderAdapter.batchUpdateItems(changesData.updatedItems)
        contentProviderAdapter.batchDeleteItems(changesData.deletedItems)
        val contentProviderResult = contentProviderAdapter.applyPendingBatch()
        val createdItemsCount = changesData.count
        // A null result, or a size that differs from changesData.count, returns null and inserts
        // no details.
        if ((contentProviderResult == null) || (createdItemsCount != contentProviderResult.size)) {
            AppLog.logInfoMessage(this, "database", "Can't save all changes into database!")
            return null
        }
        else {
            // Results are indexed by each created item's position, which relies on adds being
            // queued before updates and deletes.
            for (entry in changesData.createdItems.withIndex()) {
                val calendarItem = entry.value as EmailMessage
                val from = (calendarItem.propertyBag.getObjectFromPropertyDefinition<Any?>(EmailMessageSchema.From) as EmailAddress?)?.address ?: ""
                val toRecipients = calendarItem.propertyBag.getObjectFromPropertyDefinition<Any?>(ItemSchema.DisplayTo) as String? ?: ""
                val ccRecipients = calendarItem.propertyBag.getObjectFromPropertyDefinition<Any?>(ItemSchema.DisplayCc) as String? ?: ""
                val messageUri = contentProviderResult[entry.index].uri
                // The local id is the URI's last segment, so a URI ending in /42 gives 42; a null
                // URI leaves messageId null and the item is skipped.
                val messageId = messageUri?.lastPathSegment?.toLong()
                if (null != messageId) {
                    val flaggedEntity = FlaggedDetailsEntity()
                    flaggedEntity.from = from
                    flaggedEntity.toRecipients = toRecipients
                    flaggedEntity.ccRecipients = ccRecipients
                    flaggedEntity.parentLocalId = messageId
                    flaggedRepository.insert(flaggedEntity)
                }
            }
        }
        return contentProviderResult
    }

}
