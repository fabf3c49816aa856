/*
 * Builds and describes task items for Exchange sync. create makes a Task carrying the given id,
 * getPropertySet returns the Tasks folder id, getSchema returns the properties to load, and
 * isSearchable reports true. The folder id and property set are static, so one copy is shared by
 * every instance and every caller.
 */
package app.sync.ews;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.item.Task;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.core.service.schema.TaskSchema;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.definition.PropertyDefinitionBase;
import app.exchange.service.ItemFactory;
import app.gcs2.AppLog;


public final class TaskFactory implements ItemFactory {

    /**
     * The id-only base plus task fields for reminder, recurrence, dates, completion and status;
     * the list matches TaskSyncHandler.itemProperties.
     */
    public static final PropertySet itemProperties
            = new PropertySet(BasePropertySet.IdOnly, new PropertyDefinitionBase[]{ItemSchema.Id,
            ItemSchema.Subject, ItemSchema.Body, ItemSchema.Categories,
            ItemSchema.DateTimeCreated, ItemSchema.LastModifiedTime,
            ItemSchema.ReminderDueBy, ItemSchema.IsReminderSet, ItemSchema.Importance, ItemSchema.Sensitivity, ItemSchema.ParentFolderId, ItemSchema.Attachments,
            TaskSchema.Recurrence, TaskSchema.IsRecurring, TaskSchema.StartDate, TaskSchema.DueDate,
            TaskSchema.CompleteDate, TaskSchema.IsComplete, TaskSchema.Status, ItemSchema.ItemClass});

    public static final FolderId tasksFolder
            = new FolderId(WellKnownFolderName.Tasks);

    @Override
    public Item create(String displayName, ExchangeService folder) {
        // Stays null if the Task constructor throws.
        Task task = null;
        try {
            task = new Task(folder);
            // Writing into the property bag map gives the new Task displayName as its ItemId.
            task.getPropertyBag().getProperties().put(ItemSchema.Id, new ItemId(displayName));
        } catch (Exception e) {
            // Errors are logged and not rethrown, so callers must handle a null or partly set
            // task.
            AppLog.logInfoWithThrowable(this, "synk", "Can't create ews item.", e);
        }
        return task;
    }

    @Override
    public FolderId getPropertySet() {
        // The same well-known Tasks folder id on every call.
        return tasksFolder;
    }

    @Override
    public PropertySet getSchema() {
        return itemProperties;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }
}
