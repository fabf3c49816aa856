/*
 * Copies a local task's completion and dates onto an email's flag, which is read and written
 * through ServerFlag. applyTo handles a completed task itself and hands an open task to
 * updateFlagFromTask. Any exception from either is logged, not thrown.
 */
package app.sync4;

import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import app.gcs2.AppLog;
import app.notes.list.AppHelpers;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class EmailFlagWriter implements EmailPropertyWriter {
    @Override
    public void applyTo(EmailMessage emailMessage, TaskItem localTask) {
        Intrinsics.checkNotNullParameter(emailMessage, "emailMessage");
        Intrinsics.checkNotNullParameter(localTask, "localTask");

        try {
            ServerFlag flag = ServerFlag.read(emailMessage);
            // A message without a readable flag is left untouched.
            if (flag == null) {
                return;
            }

            if (localTask.complete) { // Task marked as complete
                ServerFlag.Status flagStatus = ServerFlag.Status.Complete;
                Date date = flag.completeDate;
                // A missing server date counts as 0, so a task with completedDate 0 matches a flag
                // with no complete date.
                long flagCompleteTime = date != null ? date.getTime() : 0;

                if (flag.status != flagStatus || flagCompleteTime != localTask.completedDate) {
                    ServerFlag serverFlag = new ServerFlag(flagStatus);
                    serverFlag.completeDate = AppHelpers.toDate(localTask.completedDate, true);

                    serverFlag.writeTo(emailMessage);
                    return;
                }
            }

            // Only open tasks reach this, so a complete task whose flag already matches writes
            // nothing.
            if (!localTask.complete) {
                updateFlagFromTask(localTask, emailMessage, flag);
            }
        } catch (Exception e) {
            AppLog.logInfoTagged("items-sync", "Can't handle flag update", e);
        }
    }

    public final void updateFlagFromTask(TaskItem localTask, EmailMessage emailMessage,
                                         ServerFlag flag) throws Exception {
        Date date = flag.startDate;
        long flagStartTime = date != null ? date.getTime() : 0;

        Date date2 = flag.dueDate;
        long flagDueTime = date2 != null ? date2.getTime() : 0;

        // Equal dates only need the status fixed; the rewritten flag carries no dates of its own.
        if (localTask.startDate == flagStartTime && localTask.dueDate == flagDueTime) {
            if (flag.status != ServerFlag.Status.Flagged) {
                ServerFlag serverFlag2 = new ServerFlag(ServerFlag.Status.Flagged);
                serverFlag2.writeTo(emailMessage);
            }
        } else {
            // False only when both local dates are 0; in that case a Flagged flag without start or
            // due is written.
            boolean containsDateChange = !((localTask.startDate == 0) && (localTask.dueDate == 0));

            ServerFlag serverFlag = new ServerFlag(ServerFlag.Status.Flagged);

            if (containsDateChange) {
                if (localTask.startDate == 0 || localTask.startDate != flagStartTime) {
                    Intrinsics.checkNotNullParameter(localTask, "localTask");
                    serverFlag.startDate = AppHelpers.getTaskStartDate(localTask);
                }

                // This branch runs only when a date differs, so the condition always holds here
                // and the due date is set whenever containsDateChange is true.
                if (localTask.dueDate != flagDueTime || (localTask.dueDate == flagDueTime && localTask.startDate != flagStartTime)) {
                    Intrinsics.checkNotNullParameter(localTask, "localTask");
                    serverFlag.dueDate = AppHelpers.getTaskDueDate(localTask);
                }
            }

            serverFlag.writeTo(emailMessage);
        }
    }
}
