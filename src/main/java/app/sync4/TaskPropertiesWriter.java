/*
 * Writes a local task's completion, dates and status onto an email as the extended properties
 * defined in FlaggedSyncProperties, the same definitions EmailItemMapper reads for servers before
 * Exchange 2013. A complete task gets completion dates and status 1. An open task gets start and
 * due dates, loses its completion properties and gets status 2. Both branches finish by setting
 * importance to 1. Unlike EmailFlagWriter, which logs its failures, this writer lets any exception
 * reach the caller unchanged through sneakyThrow.
 */
package app.sync4;

import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.property.complex.ExtendedProperty;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import app.analytics.AppUtils;
import app.flagged.batch.FlaggedSyncProperties;
import app.notes.list.AppHelpers;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;
import java.util.Iterator;

public final class TaskPropertiesWriter implements EmailPropertyWriter {
    @Override
    public void applyTo(EmailMessage emailMessage, TaskItem localTask) {
        try {
            Intrinsics.checkNotNullParameter(emailMessage, "emailMessage");
            Intrinsics.checkNotNullParameter(localTask, "localTask");

            // The complete branch writes 0 to flagCompletedDefinition and the open branch writes
            // 6; each value is written on every call.
            if (localTask.complete) {
                FlaggedSyncProperties flaggedProperties = FlaggedSyncProperties.instance;
                emailMessage.setExtendedProperty(FlaggedSyncProperties.flagCompletedDefinition, 0);

                // A completedDate of 0 counts as unset, so both completion properties are removed
                // instead of written.
                if (localTask.completedDate != 0) {
                    Date date = AppHelpers.toDate(localTask.completedDate, true);
                    emailMessage.setExtendedProperty(FlaggedSyncProperties.completeTimeDefinition, (Object) date);
                    // The same Date goes into both the completion time and completion date
                    // properties.
                    emailMessage.setExtendedProperty(FlaggedSyncProperties.completedDateDefinition, (Object) date);
                } else {
                    emailMessage.removeExtendedProperty(FlaggedSyncProperties.completeTimeDefinition);
                    emailMessage.removeExtendedProperty(FlaggedSyncProperties.completedDateDefinition);
                }

                // Forcing complete status for this task
                emailMessage.setExtendedProperty(FlaggedSyncProperties.flagStatusDefinition, 1);
            } else {
                FlaggedSyncProperties flaggedProperties2 = FlaggedSyncProperties.instance;
                emailMessage.setExtendedProperty(FlaggedSyncProperties.flagCompletedDefinition, 6);

                // A start of 0 counts as unset and removes both start properties; otherwise the
                // server value is compared first, so an unchanged start is not rewritten.
                if (localTask.startDate != 0) {
                    // The local start is converted with AppUtils.toLocalMillis before it is
                    // compared with the server millis.
                    long localTime = AppUtils.toLocalMillis(localTask.startDate);
                    Iterator it = emailMessage.getExtendedProperties().iterator();

                    ExtendedProperty foundProperty = null;

                    // Stops at the first property matching the start definition; when none
                    // matches, foundProperty stays null.
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }

                        ExtendedProperty next = (ExtendedProperty) it.next();
                        Intrinsics.checkNotNullExpressionValue(next, "property");
                        ExtendedPropertyDefinition propertyName = next.getPropertyDefinition();
                        FlaggedSyncProperties flaggedProperties3 = FlaggedSyncProperties.instance;

                        if (Intrinsics.areEqual(propertyName, FlaggedSyncProperties.startDateDefinition)) {
                            foundProperty = next;
                            break;
                        }
                    }

                    ExtendedProperty startProperty = foundProperty;
                    Date date2 = (Date) (startProperty != null ? startProperty.getValue() : null);
                    // A missing property or a null value counts as 0, so any nonzero converted
                    // start then differs and is written.
                    long time = date2 != null ? date2.getTime() : 0;

                    if (localTime != time) {
                        Intrinsics.checkNotNullParameter(localTask, "localTask");
                        Date taskStartDate = AppHelpers.getTaskStartDate(localTask);
                        FlaggedSyncProperties flaggedProperties4 = FlaggedSyncProperties.instance;
                        emailMessage.setExtendedProperty(FlaggedSyncProperties.startDateDefinition, (Object) taskStartDate);
                        // The same Date from AppHelpers.getTaskStartDate fills both start
                        // properties.
                        emailMessage.setExtendedProperty(FlaggedSyncProperties.startTimeDefinition, (Object) taskStartDate);
                    }
                } else {
                    FlaggedSyncProperties flaggedProperties5 = FlaggedSyncProperties.instance;
                    emailMessage.removeExtendedProperty(FlaggedSyncProperties.startDateDefinition);
                    emailMessage.removeExtendedProperty(FlaggedSyncProperties.startTimeDefinition);
                }

                // The due block also runs when only the start is set, so a task with a start but a
                // due of 0 still goes through the due comparison instead of losing its due
                // properties.
                if (localTask.dueDate != 0 || localTask.startDate != 0) {
                    long localTime2 = AppUtils.toLocalMillis(localTask.dueDate);
                    Iterator it2 = emailMessage.getExtendedProperties().iterator();

                    ExtendedProperty foundProperty2 = null;

                    // Same search as above, this time for the due definition.
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }

                        ExtendedProperty next2 = (ExtendedProperty) it2.next();
                        Intrinsics.checkNotNullExpressionValue(next2, "property");
                        ExtendedPropertyDefinition propertyName2 = next2.getPropertyDefinition();
                        FlaggedSyncProperties flaggedProperties6 = FlaggedSyncProperties.instance;

                        if (Intrinsics.areEqual(propertyName2, FlaggedSyncProperties.dueDateDefinition)) {
                            foundProperty2 = next2;
                            break;
                        }
                    }

                    ExtendedProperty dueProperty = foundProperty2;
                    Date date3 = (Date) (dueProperty != null ? dueProperty.getValue() : null);
                    long time2 = date3 != null ? date3.getTime() : 0;

                    if (localTime2 != time2) {
                        Intrinsics.checkNotNullParameter(localTask, "localTask");
                        Date taskDueDate = AppHelpers.getTaskDueDate(localTask);
                        FlaggedSyncProperties flaggedProperties7 = FlaggedSyncProperties.instance;
                        emailMessage.setExtendedProperty(FlaggedSyncProperties.dueDateDefinition, (Object) taskDueDate);
                        // Both due properties get the Date from AppHelpers.getTaskDueDate.
                        emailMessage.setExtendedProperty(FlaggedSyncProperties.dueTimeDefinition, (Object) taskDueDate);
                    }
                } else {
                    FlaggedSyncProperties flaggedProperties8 = FlaggedSyncProperties.instance;
                    emailMessage.removeExtendedProperty(FlaggedSyncProperties.dueDateDefinition);
                    emailMessage.removeExtendedProperty(FlaggedSyncProperties.dueTimeDefinition);
                }

                FlaggedSyncProperties flaggedProperties9 = FlaggedSyncProperties.instance;
                // An open task always loses both completion properties, whatever its completedDate
                // field holds.
                emailMessage.removeExtendedProperty(FlaggedSyncProperties.completeTimeDefinition);

                FlaggedSyncProperties flaggedProperties10 = FlaggedSyncProperties.instance;
                emailMessage.removeExtendedProperty(FlaggedSyncProperties.completedDateDefinition);

                // Active flag status reset for this task
                emailMessage.setExtendedProperty(FlaggedSyncProperties.flagStatusDefinition, 2);
            }

            FlaggedSyncProperties flaggedProperties11 = FlaggedSyncProperties.instance;
            // Runs after either branch, so importance is set to 1 on every successful call.
            emailMessage.setExtendedProperty(FlaggedSyncProperties.importanceDefinition, 1);
        } catch (Throwable throwable) {
            // Every Throwable, checked ones included, is rethrown as the same object without
            // wrapping.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions of the property calls without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original object is thrown as is; the
        // RuntimeException return type only lets the caller write throw, and no value is ever
        // returned.
        throw (T) thrown;
    }
}
