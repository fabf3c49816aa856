/*
 * Holds the Exchange property definitions and property sets used when syncing flagged emails, all
 * as static constants. FlaggedEmailSyncTask filters and binds on flagStatusDefinition.
 * ItemPropertyLoader starts from idOnlySet and adds fullFlaggedSet for servers before Exchange
 * 2013, or flaggedOnlySet otherwise.
 */
package app.flagged.batch;

import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.MapiPropertyType;
import microsoft.exchange.webservices.data.core.service.schema.EmailMessageSchema;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.core.enumeration.property.DefaultExtendedPropertySet;

/**
 * A set of properties that are necessary during a sync with flagged emails
 */
public final class FlaggedSyncProperties {

    /**
     * The class has no instance members, so this shared instance carries no state; everything is
     * read through the static fields.
     */
    public static final FlaggedSyncProperties instance =
            new FlaggedSyncProperties();

    /**
     * This definition and the next three name a property by tag and type alone, with no property
     * set. FlaggedEmailSyncTask.itemNotFlagged compares against this tag as a literal, so the two
     * must stay equal.
     */
    public static final ExtendedPropertyDefinition flagStatusDefinition =
            new ExtendedPropertyDefinition(4240, MapiPropertyType.Integer);

    public static final ExtendedPropertyDefinition completeTimeDefinition =
            new ExtendedPropertyDefinition(4241, MapiPropertyType.SystemTime);

    public static final ExtendedPropertyDefinition flagCompletedDefinition =
            new ExtendedPropertyDefinition(4245, MapiPropertyType.Integer);

    public static final ExtendedPropertyDefinition importanceDefinition =
            new ExtendedPropertyDefinition(3627, MapiPropertyType.Integer);

    /**
     * From here on, each definition names a property by property set (Task or Common) and numeric
     * id, with SystemTime values.
     */
    public static final ExtendedPropertyDefinition startDateDefinition =
            new ExtendedPropertyDefinition(DefaultExtendedPropertySet.Task, 33028, MapiPropertyType.SystemTime);

    public static final ExtendedPropertyDefinition dueDateDefinition =
            new ExtendedPropertyDefinition(DefaultExtendedPropertySet.Task, 33029, MapiPropertyType.SystemTime);

    public static final ExtendedPropertyDefinition completedDateDefinition =
            new ExtendedPropertyDefinition(DefaultExtendedPropertySet.Task, 33039, MapiPropertyType.SystemTime);

    public static final ExtendedPropertyDefinition startTimeDefinition =
            new ExtendedPropertyDefinition(DefaultExtendedPropertySet.Common, 34070, MapiPropertyType.SystemTime);

    public static final ExtendedPropertyDefinition dueTimeDefinition =
            new ExtendedPropertyDefinition(DefaultExtendedPropertySet.Common, 34071, MapiPropertyType.SystemTime);

    /**
     * Despite the IdOnly base, every listed first-class property is requested, because each one is
     * added explicitly, from subject and body to attachments, sender and item class.
     */
    public static final PropertySet idOnlySet = new PropertySet(BasePropertySet.IdOnly,
            ItemSchema.Id,
            ItemSchema.Subject,
            ItemSchema.Body,
            ItemSchema.Categories,
            ItemSchema.DateTimeCreated,
            ItemSchema.LastModifiedTime,
            ItemSchema.ReminderDueBy,
            ItemSchema.IsReminderSet,
            ItemSchema.Importance,
            ItemSchema.Sensitivity,
            ItemSchema.ParentFolderId,
            ItemSchema.Attachments,
            EmailMessageSchema.From,
            ItemSchema.DisplayTo,
            ItemSchema.DisplayCc,
            ItemSchema.ItemClass);
    /**
     * Added on Exchange 2013 and later in place of fullFlaggedSet: the properties that carry the
     * follow-up flag (see app.sync4.ServerFlag).
     */
    public static final PropertySet flaggedOnlySet = new PropertySet(BasePropertySet.IdOnly,
            flagStatusDefinition, startDateDefinition, dueDateDefinition, completeTimeDefinition);

    /**
     * Holds all four properties of flaggedOnlySet plus flag completed, importance, start and due
     * time and completed date, nine definitions in all.
     */
    public static final PropertySet fullFlaggedSet = new PropertySet(BasePropertySet.IdOnly,
            flagStatusDefinition,
            completeTimeDefinition,
            flagCompletedDefinition,
            importanceDefinition,
            startDateDefinition, dueDateDefinition, startTimeDefinition, dueTimeDefinition, completedDateDefinition);
}
