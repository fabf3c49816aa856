package app.sync4;

import app.analytics.AppUtils;
import app.flagged.batch.FlaggedSyncProperties;
import app.notes.list.AppHelpers;


import java.util.Date;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;

/**
 * Writes task state into the message's flag extended properties. Importance is set to 1 on every
 * call, whatever the task state.
 */
public final class TaskPropertiesWriter implements EmailPropertyWriter {
    @Override
    public void applyTo(j.a.a.a.c.r.h0.e_2 emailMessage, TaskItem localTask) {
        try {
            Intrinsics.checkNotNullParameter(emailMessage, "emailMessage");
            Intrinsics.checkNotNullParameter(localTask, "localTask");

            // For a complete task, the completion times are set from completedDate, or removed
            // when it is 0. The status property ends as 1.
            if (localTask.complete) {
                FlaggedSyncProperties flaggedProperties = FlaggedSyncProperties.instance;
                emailMessage.N(FlaggedSyncProperties.flagCompletedDefinition, 0);

                if (localTask.completedDate != 0) {
                    Date date = AppHelpers.toDate(localTask.completedDate, true);
                    emailMessage.N(FlaggedSyncProperties.completeTimeDefinition, (Object) date);
                    emailMessage.N(FlaggedSyncProperties.completedDateDefinition, (Object) date);
                } else {
                    emailMessage.M(FlaggedSyncProperties.completeTimeDefinition);
                    emailMessage.M(FlaggedSyncProperties.completedDateDefinition);
                }

                // Forcing complete status for this task
                emailMessage.N(FlaggedSyncProperties.flagStatusDefinition, 1);
            } else {
                FlaggedSyncProperties flaggedProperties2 = FlaggedSyncProperties.instance;
                // For an open task, the start and due properties are synced and the completion
                // properties removed. The status property ends as 2.
                emailMessage.N(FlaggedSyncProperties.flagCompletedDefinition, 6);

                if (localTask.startDate != 0) {
                    // The local start is converted with AppUtils.toLocalMillis before it is
                    // compared with the server value, and a missing server property counts as 0.
                    // Both start properties are rewritten only when the two differ.
                    long localTime = AppUtils.toLocalMillis(localTask.startDate);
                    Iterator it = emailMessage.x().iterator();

                    j.a.a.a.e.a.r foundProperty = null;

                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }

                        j.a.a.a.e.a.r next = (j.a.a.a.e.a.r) it.next();
                        Intrinsics.checkNotNullExpressionValue(next, "property");
                        j.a.a.a.e.b.j_2 propertyName = next.f;
                        FlaggedSyncProperties flaggedProperties3 = FlaggedSyncProperties.instance;

                        if (Intrinsics.areEqual(propertyName, FlaggedSyncProperties.startDateDefinition)) {
                            foundProperty = next;
                            break;
                        }
                    }

                    j.a.a.a.e.a.r startProperty = foundProperty;
                    Date date2 = (Date) (startProperty != null ? startProperty.g : null);
                    long time = date2 != null ? date2.getTime() : 0;

                    if (localTime != time) {
                        Intrinsics.checkNotNullParameter(localTask, "localTask");
                        Date taskStartDate = AppHelpers.getTaskStartDate(localTask);
                        FlaggedSyncProperties flaggedProperties4 = FlaggedSyncProperties.instance;
                        emailMessage.N(FlaggedSyncProperties.startDateDefinition, (Object) taskStartDate);
                        emailMessage.N(FlaggedSyncProperties.startTimeDefinition, (Object) taskStartDate);
                    }
                } else {
                    FlaggedSyncProperties flaggedProperties5 = FlaggedSyncProperties.instance;
                    emailMessage.M(FlaggedSyncProperties.startDateDefinition);
                    emailMessage.M(FlaggedSyncProperties.startTimeDefinition);
                }

                // The due properties are compared and possibly rewritten whenever either date is
                // set. They are removed only when start and due are both 0.
                if (localTask.dueDate != 0 || localTask.startDate != 0) {
                    long localTime2 = AppUtils.toLocalMillis(localTask.dueDate);
                    Iterator it2 = emailMessage.x().iterator();

                    j.a.a.a.e.a.r foundProperty2 = null;

                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }

                        j.a.a.a.e.a.r next2 = (j.a.a.a.e.a.r) it2.next();
                        Intrinsics.checkNotNullExpressionValue(next2, "property");
                        j.a.a.a.e.b.j_2 propertyName2 = next2.f;
                        FlaggedSyncProperties flaggedProperties6 = FlaggedSyncProperties.instance;

                        if (Intrinsics.areEqual(propertyName2, FlaggedSyncProperties.dueDateDefinition)) {
                            foundProperty2 = next2;
                            break;
                        }
                    }

                    j.a.a.a.e.a.r dueProperty = foundProperty2;
                    Date date3 = (Date) (dueProperty != null ? dueProperty.g : null);
                    long time2 = date3 != null ? date3.getTime() : 0;

                    if (localTime2 != time2) {
                        Intrinsics.checkNotNullParameter(localTask, "localTask");
                        Date taskDueDate = AppHelpers.getTaskDueDate(localTask);
                        FlaggedSyncProperties flaggedProperties7 = FlaggedSyncProperties.instance;
                        emailMessage.N(FlaggedSyncProperties.dueDateDefinition, (Object) taskDueDate);
                        emailMessage.N(FlaggedSyncProperties.dueTimeDefinition, (Object) taskDueDate);
                    }
                } else {
                    FlaggedSyncProperties flaggedProperties8 = FlaggedSyncProperties.instance;
                    emailMessage.M(FlaggedSyncProperties.dueDateDefinition);
                    emailMessage.M(FlaggedSyncProperties.dueTimeDefinition);
                }

                FlaggedSyncProperties flaggedProperties9 = FlaggedSyncProperties.instance;
                emailMessage.M(FlaggedSyncProperties.completeTimeDefinition);

                FlaggedSyncProperties flaggedProperties10 = FlaggedSyncProperties.instance;
                emailMessage.M(FlaggedSyncProperties.completedDateDefinition);

                // Active flag status reset for this task
                emailMessage.N(FlaggedSyncProperties.flagStatusDefinition, 2);
            }

            FlaggedSyncProperties flaggedProperties11 = FlaggedSyncProperties.instance;
            emailMessage.N(FlaggedSyncProperties.importanceDefinition, 1);
        } catch (Throwable throwable) {
            // Nothing is handled here; checked exceptions from the property calls reach the caller
            // unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions of the property calls without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown as it is. The return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}
