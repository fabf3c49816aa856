/*
 * Converts an Exchange email into ContentValues for a flagged task row: id, subject, body, flag
 * dates and completion, timestamps, reminder, importance, sensitivity, tags and folder. Each
 * property is read in its own try block, so a ServiceLocalException only leaves that property's
 * keys out and the rest are still filled. Flag data comes from one of two sources, chosen by
 * server version: extended properties defined in FlaggedSyncProperties for servers before Exchange
 * 2013, and ServerFlag for later ones. A null result means the item is not an email or has no
 * server id.
 */
package app.sync4;

import microsoft.exchange.webservices.data.core.ExchangeServiceBase;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.ExtendedProperty;
import microsoft.exchange.webservices.data.property.complex.ServiceId;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import android.content.ContentValues;

import app.analytics.AppUtils;
import app.exchange.service.SyncOperations;
import app.flagged.batch.FlaggedSyncProperties;
import app.gcs2.AppLog;
import app.notes.list.AppHelpers;

import kotlin.jvm.internal.Intrinsics;


import java.util.Date;
import java.util.Iterator;

import exchange.version.state.ServerVersions;

/**
 * Mapper for Email + Flag properties
 */
public final class EmailItemMapper implements ContentValuesConverter {

    /**
     * The local item is ignored; the values depend on the server item alone.
     */
    @Override
    public ContentValues toContentValuesWith(Item serverItem, SyncOperations localItem) {
        return toContentValues(serverItem);
    }

    @Override
    public ContentValues toContentValues(Item serverItem) {
        // Any other item type yields null rather than a partial row.
        if (!(serverItem instanceof EmailMessage)) {
            AppLog.logInfoMessage(this, "items-sync", "server item is not an email message");
            return null;
        }

        EmailMessage emailMessage = (EmailMessage) serverItem;
        // Stays null when getId throws, which then leads to the same null return as a missing id.
        ServiceId itemId = null;

        try {
            itemId = emailMessage.getId();
        } catch (Exception e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
        }

        if (itemId == null) {
            return null; // Don't add item without server id
        }

        ContentValues values = new ContentValues();
        // Only the unique id string is kept; the rest of the ServiceId is not stored.
        values.put("syncServerId", itemId.getUniqueId());

        try {
            values.put("subject", emailMessage.getSubject());
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
        }

        try {
            // If getBody throws here, neither body nor body_type is put, since both lie inside
            // this try.
            values.put("body", emailMessage.getBody().toString());

            int bodyType;
            try {
                // The first constant of the body type enum maps to 2 and every other one to 1; a
                // failure to read the type also gives 1.
                bodyType = emailMessage.getBody().getBodyType().ordinal() == 0 ? 2 : 1;
            } catch (ServiceLocalException e) {
                AppLog.logInfoTagged("items-sync", "ServiceLocalException", e);
                bodyType = 1;
            }
            values.put("body_type", bodyType);
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
        }

        {
            // Servers older than Exchange 2013 keep the flag data in extended properties
            ContentValues serverFlagValues;
            Intrinsics.checkNotNullParameter(emailMessage, "emailMessage");
            ExchangeServiceBase service = emailMessage.getService();
            // A null service throws here, before the version check.
            Intrinsics.checkNotNullExpressionValue(service, "emailMessage.service");

            // Picks the flag source; both branches fill their own ContentValues, which are merged
            // into the result afterwards.
            if (!ServerVersions.isExchange2013OrLater(service)) {
                Intrinsics.checkNotNullParameter(emailMessage, "emailMessage");
                serverFlagValues = new ContentValues();

                try {
                    // Every extended property is checked against four definitions; properties
                    // matching none of them are ignored.
                    Iterator it = emailMessage.getExtendedProperties().iterator();

                    while (it.hasNext()) {
                        ExtendedProperty extendedProperty = (ExtendedProperty) it.next();
                        Intrinsics.checkNotNullExpressionValue(extendedProperty, "extendedProperty");
                        ExtendedPropertyDefinition propertyName = extendedProperty.getPropertyDefinition();
                        FlaggedSyncProperties flaggedProperties = FlaggedSyncProperties.instance;

                        if (Intrinsics.areEqual(propertyName, FlaggedSyncProperties.startDateDefinition)) {
                            Date date = (Date) extendedProperty.getValue();

                            if (date != null) {
                                // Start and due dates go through AppHelpers.toUtcTime, while
                                // completed_date further down keeps the raw millis.
                                serverFlagValues.put("utc_start_date", AppHelpers.toUtcTime(date.getTime()));
                            } else {
                                // A property that is present with a null value is stored as an
                                // explicit null, the same as an absent one after the fill loop.
                                serverFlagValues.putNull("utc_start_date");
                            }
                        } else {
                            if (Intrinsics.areEqual(propertyName, FlaggedSyncProperties.dueDateDefinition)) {
                                Date date2 = (Date) extendedProperty.getValue();

                                if (date2 != null) {
                                    serverFlagValues.put("utc_due_date", AppHelpers.toUtcTime(date2.getTime()));
                                } else {
                                    serverFlagValues.putNull("utc_due_date");
                                }
                            } else {
                                if (Intrinsics.areEqual(propertyName, FlaggedSyncProperties.flagStatusDefinition)) {
                                    // A null status puts no key, and the fill loop below then sets
                                    // complete to null.
                                    Integer num = (Integer) extendedProperty.getValue();

                                    if (num != null) {
                                        // Only status value 1 counts as complete; every other
                                        // number gives 0.
                                        if (num.intValue() == 1) {
                                            serverFlagValues.put("complete", 1);
                                        } else {
                                            serverFlagValues.put("complete", 0);
                                        }
                                    }
                                } else {
                                    if (Intrinsics.areEqual(propertyName, FlaggedSyncProperties.completedDateDefinition)) {
                                        Date date3 = (Date) extendedProperty.getValue();

                                        if (date3 != null) {
                                            serverFlagValues.put("completed_date", date3.getTime());
                                        } else {
                                            serverFlagValues.putNull("completed_date");
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Columns the server did not send are put as null, so after the loop all four
                    // flag columns are present. If a ServiceLocalException cuts the scan short,
                    // this loop is skipped and only the columns read so far are merged.
                    for (String str : FlagColumns.flagColumns) {
                        if (!serverFlagValues.containsKey(str)) {
                            serverFlagValues.putNull(str);
                        }
                    }
                } catch (ServiceLocalException e2) {
                    AppLog.logInfoTagged("items-sync", "Can't handle Flag values", e2);
                }
            } else {
                Intrinsics.checkNotNullParameter(emailMessage, "emailMessage");
                serverFlagValues = new ContentValues();

                try {
                    ServerFlag flag = ServerFlag.read(emailMessage);
                    // A null flag throws an unchecked exception here that the
                    // ServiceLocalException handler does not catch, so it leaves toContentValues.
                    Intrinsics.checkNotNullExpressionValue(flag, "flag");
                    // Start and due are written only for Flagged; for other statuses both keys are
                    // absent rather than null, unlike in the older-server branch.
                    if (flag.status == ServerFlag.Status.Flagged) {
                        Date date4 = flag.startDate;
                        if (date4 != null) {
                            Intrinsics.checkNotNullExpressionValue(date4, "flag.startDate");
                            serverFlagValues.put("utc_start_date", AppHelpers.toUtcTime(date4.getTime()));
                        } else {
                            serverFlagValues.putNull("utc_start_date");
                        }

                        Date date5 = flag.dueDate;
                        if (date5 != null) {
                            Intrinsics.checkNotNullExpressionValue(date5, "flag.dueDate");
                            serverFlagValues.put("utc_due_date", AppHelpers.toUtcTime(date5.getTime()));
                        } else {
                            serverFlagValues.putNull("utc_due_date");
                        }
                    }

                    // Complete gives 1 and every other status gives 0, whatever the flag dates
                    // are.
                    serverFlagValues.put("complete", flag.status == ServerFlag.Status.Complete ? 1 : 0);
                    Date date6 = flag.completeDate;
                    if (date6 != null) {
                        Intrinsics.checkNotNullExpressionValue(date6, "flag.completeDate");
                        serverFlagValues.put("completed_date", date6.getTime());
                    } else {
                        serverFlagValues.putNull("completed_date");
                    }
                } catch (ServiceLocalException e3) {
                    AppLog.logInfoTagged("items-sync", "Can't handle Flag values", e3);
                }
            }

            // Flag keys are merged after body and subject and share no key with them, so nothing
            // is overwritten.
            values.putAll(serverFlagValues);
        }

        try {
            // A missing creation time is stored as an explicit null.
            if (emailMessage.getDateTimeCreated() != null) {
                values.put("creation_date", emailMessage.getDateTimeCreated().getTime());
            } else {
                values.putNull("creation_date");
            }
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
        }

        try {
            if (emailMessage.getLastModifiedTime() != null) {
                values.put("last_modified_date", emailMessage.getLastModifiedTime().getTime());
            } else {
                values.putNull("last_modified_date");
            }
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
        }

        try {
            // If reading the reminder flag fails, neither reminder key is put.
            values.put("reminder_set", emailMessage.getIsReminderSet());

            // reminder_date is null both when no reminder is set and when a set reminder has no
            // due time.
            if (emailMessage.getIsReminderSet()) {
                if (emailMessage.getReminderDueBy() != null) {
                    values.put("reminder_date", emailMessage.getReminderDueBy().getTime());
                } else {
                    values.putNull("reminder_date");
                }
            } else {
                values.putNull("reminder_date");
            }
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
        }

        int importance;
        try {
            // Ordinals 0 and 2 keep their value and every other ordinal maps to 1, the same value
            // used when the importance cannot be read; for example, ordinal 1 gives 1.
            switch (emailMessage.getImportance().ordinal()) {
                case 0:
                    importance = 0;
                    break;
                case 2:
                    importance = 2;
                    break;
                default:
                    importance = 1;
            }
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "ServiceLocalException", e);
            importance = 1;
        }
        values.put("importance", importance);

        int sensitivity;
        try {
            // Ordinals 1 to 3 keep their value; ordinal 0, any other ordinal and a read failure
            // all give 0.
            switch (emailMessage.getSensitivity().ordinal()) {
                case 1:
                    sensitivity = 1;
                    break;
                case 2:
                    sensitivity = 2;
                    break;
                case 3:
                    sensitivity = 3;
                    break;
                default:
                    sensitivity = 0;
            }
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "ServiceLocalException", e);
            sensitivity = 0;
        }
        values.put("sensitivity", sensitivity);

        String categories;
        try {
            // Categories are joined by AppUtils.joinTabs; on failure the tags column is still put,
            // as null.
            categories = AppUtils.joinTabs(emailMessage.getCategories());
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "ServiceLocalException", e);
            categories = null;
        }
        values.put("tags", categories);

        // Every mapped email gets no recurrence and is marked flagged with is_flagged 1.
        values.putNull("rrule");
        values.putNull("rrule_start_date");
        values.put("is_flagged", 1);

        try {
            ServiceId folderId = emailMessage.getParentFolderId();
            // A null parent folder leaves folderId out entirely instead of putting null.
            if (folderId != null) {
                values.put("folderId", folderId.getUniqueId());
            }
        } catch (ServiceLocalException e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
        }

        return values;
    }
}
