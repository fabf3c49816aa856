package app.sync4;

import app.gcs2.AppLog;
import app.notes.list.AppHelpers;


import java.util.Date;
import kotlin.jvm.internal.Intrinsics;

/**
 * Updates the message's flag object from the task. When the message has no flag nothing changes,
 * and any failure is logged, not rethrown.
 */
public final class EmailFlagWriter implements EmailPropertyWriter {
    @Override
    public void applyTo(j.a.a.a.c.r.h0.e_2 emailMessage, TaskItem localTask) {
        Intrinsics.checkNotNullParameter(emailMessage, "emailMessage");
        Intrinsics.checkNotNullParameter(localTask, "localTask");

        try {
            j.a.a.a.e.a.u flag = emailMessage.y();
            if (flag == null) {
                return;
            }

            if (localTask.complete) { // Task marked as complete
                j.a.a.a.c.n.f.g_2 flagStatus = j.a.a.a.c.n.f.g_2.Complete;
                Date date = flag.i;
                long flagCompleteTime = date != null ? date.getTime() : 0;

                // A new flag is written only when the status or the completion time differs. The
                // local completedDate is compared as raw millis, with no toLocalMillis step.
                if (flag.f != flagStatus || flagCompleteTime != localTask.completedDate) {
                    j.a.a.a.e.a.u serverFlag = new j.a.a.a.e.a.u(flagStatus);
                    Date date2 = AppHelpers.toDate(localTask.completedDate, true);

                    if (serverFlag.j(serverFlag.i, date2)) {
                        serverFlag.i = date2;
                        serverFlag.k();
                    }

                    emailMessage.c_3.k(j.a.a.a.c.r.i0.g_2.Z, (Object) serverFlag);
                    return;
                }
            }

            // A complete task whose flag already matches reaches this point and writes nothing.
            if (!localTask.complete) {
                updateFlagFromTask(localTask, emailMessage, flag);
            }
        } catch (Exception e) {
            AppLog.logInfoTagged("items-sync", "Can't handle flag update", e);
        }
    }

    /**
     * When both dates equal the flag's, only the status is corrected to Flagged if needed.
     * Otherwise a new Flagged flag replaces the old one.
     */
    public final void updateFlagFromTask(TaskItem localTask, j.a.a.a.c.r.h0.e_2 emailMessage,
                                         j.a.a.a.e.a.u flag) throws Exception {
        Date date = flag.g;
        long flagStartTime = date != null ? date.getTime() : 0;

        Date date2 = flag.h;
        long flagDueTime = date2 != null ? date2.getTime() : 0;

        if (localTask.startDate == flagStartTime && localTask.dueDate == flagDueTime) {
            if (flag.f != j.a.a.a.c.n.f.g_2.Flagged) {
                j.a.a.a.e.a.u serverFlag2 = new j.a.a.a.e.a.u(j.a.a.a.c.n.f.g_2.Flagged);
                emailMessage.c_3.k(j.a.a.a.c.r.i0.g_2.Z, (Object) serverFlag2);
            }
        } else {
            // When both local dates are 0, the new flag is written without any date taken from the
            // task.
            boolean containsDateChange = !((localTask.startDate == 0) && (localTask.dueDate == 0));

            j.a.a.a.e.a.u serverFlag = new j.a.a.a.e.a.u(j.a.a.a.c.n.f.g_2.Flagged);

            if (containsDateChange) {
                // The start date is set when it differs from the flag's, or when it is 0 while
                // only the due date is set.
                if (localTask.startDate == 0 || localTask.startDate != flagStartTime) {
                    Intrinsics.checkNotNullParameter(localTask, "localTask");
                    Date startDate = AppHelpers.getTaskStartDate(localTask);

                    if (serverFlag.j(serverFlag.g, startDate)) {
                        serverFlag.g = startDate;
                        serverFlag.k();
                    }
                }

                if (localTask.dueDate != flagDueTime || (localTask.dueDate == flagDueTime && localTask.startDate != flagStartTime)) {
                    Intrinsics.checkNotNullParameter(localTask, "localTask");
                    Date dueDate = AppHelpers.getTaskDueDate(localTask);

                    if (serverFlag.j(serverFlag.h, dueDate)) {
                        serverFlag.h = dueDate;
                        serverFlag.k();
                    }
                }
            }

            emailMessage.c_3.k(j.a.a.a.c.r.i0.g_2.Z, (Object) serverFlag);
        }
    }
}
