package app.sync.ews;

import app.exchange.service.FolderOperations;
import app.exchange.service.ResourceTracker;
import app.exchange.service.SyncOperations;
import app.exchange.service.SyncState;
import app.gcs2.AppLog;
import app.sync4.TaskItem;

import j.a.a.a.c.l_2;
import j.a.a.a.c.n.f.d_2;
import j.a.a.a.c.n.f.j_2;
import j.a.a.a.c.n.f.s;
import j.a.a.a.c.r.h0.e_2;
import j.a.a.a.c.r.h0.f_2;
import j.a.a.a.c.r.i0.g_2;
import j.a.a.a.c.r.i0.m;
import j.a.a.a.e.a.h_2;
import j.a.a.a.e.a.t;
import j.a.a.a.e.a.u;
import j.a.a.a.e.a.v;
import j.a.a.a.e.b.q;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Collection;
import java.util.Map;

import org.joda.time.LocalDateTime;

public final class TaskSyncHandler implements FolderOperations {
    public static final l_2 itemProperties = new l_2(j.a.a.a.c.n.d.a.IdOnly, new q[]{g_2.m,
            g_2.p_2, g_2.n, g_2.x,
            g_2.I, g_2.T,
            g_2.K, g_2.L, g_2.y, g_2.s, g_2.r, g_2.u,
            m.s0, m.n0, m.t0, m.k0, m.g0,
            m.m0, m.u0, g_2.o});

    public static final d_2 deleteMode = d_2.MoveToDeletedItems;

    public final ReminderLogger reminderLogger = new ReminderLogger();

    @Override
    public SyncState prepare(f_2 ewsItem, SyncOperations localItem) throws Exception {
        final SyncState result = new SyncState();

        // Tasks get the full refresh below; the other accepted type only gets AutoResolve. Any
        // other type, or null, leaves the result empty.
        if (ewsItem instanceof j.a.a.a.c.r.h0.l_2) {
            final j.a.a.a.c.r.h0.l_2 ewsTask = (j.a.a.a.c.r.h0.l_2) ewsItem;
            try (ResourceTracker local = localItem.toSummary(ewsTask)) {
                final j.a.a.a.c.r.h0.l_2 updatedItem = (j.a.a.a.c.r.h0.l_2) ewsTask.K(null, j.a.a.a.c.n.f.a.AutoResolve,
                        j_2.SaveOnly, null);
                // A refresh runs when K returned an item or the tracker is closed.
                if (updatedItem != null || local.closed) {
                    if (local.closed) {
                        // Deletion happens before J and linking after it, so linking reads
                        // ewsTask's attachments as they stand once J has run.
                        deleteInlineAttachments(ewsItem, local);
                    }
                    ewsTask.J(itemProperties);
                    if (local.closed) {
                        linkInlineAttachments(result, ewsTask, local);
                    }
                    // adjustReminderDate may return a different instance from K; that one becomes
                    // the result.
                    result.item = adjustReminderDate(ewsTask);
                }
            }
        } else if (ewsItem instanceof e_2) {
            e_2 updatedItem = (e_2) ewsItem;
            updatedItem.S(j.a.a.a.c.n.f.a.AutoResolve);
        } else {
            // Null is reported by name here instead of failing on getClass.
            final String name = ewsItem == null ? "null" : ewsItem.getClass().getSimpleName();
            AppLog.logInfoFormat(this, "items-sync", "server item is not a task or email message (type is %s)", name);
        }

        return result;
    }

    @Override
    public f_2 create(j.a.a.a.c.f_2 ewsFolder, SyncOperations local, v parentFolder) throws Exception {
        final j.a.a.a.c.r.h0.l_2 ewsItem = new j.a.a.a.c.r.h0.l_2(ewsFolder);
        local.setRead(ewsItem, false);
        j.a.a.a.c.c.l(parentFolder, "parentFolderId");
        final j_2 disposition = j_2.SaveOnly;
        if (!ewsItem.j()) {
            throw new j.a.a.a.c.o.b.e_2("This operation can't be performed because this service object already has an ID. To update this service object, use the Update() method instead.");
        }
        com.solmetro.sync.syncadapter.R();
        if (ewsItem.j() || ewsItem.i()) {
            ewsItem.b_4.b(ewsItem, parentFolder, disposition, null);
            ewsItem.q().G();
        }
        return ewsItem;
    }

    @Override
    public f_2 update(f_2 ewsItem, SyncOperations local) throws Exception {
        // A non-task local item leaves the server item untouched.
        if (!(local instanceof TaskItem)) {
            AppLog.logInfoMessage(this, "items-sync", "local item is not a task");
            return null;
        }
        final TaskItem task = (TaskItem) local;

        if (ewsItem instanceof j.a.a.a.c.r.h0.l_2) {
            final j.a.a.a.c.r.h0.l_2 ewsTask = (j.a.a.a.c.r.h0.l_2) ewsItem;
            // True only for a recurring task whose occurrence is not dead.
            if (task.hasRecurrence() && !(task.hasRecurrence() && task.deadOccurrence)) {
                AppLog.logErrorMessage(this, "items-sync", "deleting occurrence");
                try {
                    // Only the specified occurrence goes; the refreshed series is returned to the
                    // caller.
                    ewsTask.I(deleteMode, null, j.a.a.a.c.n.f.t.a.SpecifiedOccurrenceOnly);
                    ewsTask.J(itemProperties);
                    return ewsTask;
                } catch (Exception e) {
                    final String message = e.getMessage();
                    // With no message the text match below cannot run, so the original error is
                    // rethrown.
                    if (message == null) throw e;

                    // Locale.US keeps the lower-casing independent of the device locale.
                    if (message.toLowerCase(Locale.US).contains("deleting a task occurrence is not permitted")) {
                        AppLog.logWarningMessage(this, "items-sync", "deleting occurrence not allowed, deleting task");
                        // Falls back to the whole task; the method then returns null.
                        ewsTask.I(deleteMode, null, null);
                    } else throw e;
                }
            } else {
                ewsTask.I(deleteMode, null, null);
            }
        } else if (ewsItem instanceof e_2) {
            final e_2 ewsMessage = (e_2) ewsItem;
            // Only the flag is cleared; the message itself stays on the server.
            if (ewsMessage.y() != null) {
                ewsMessage.c_3.k(g_2.Z, new u(j.a.a.a.c.n.f.g_2.NotFlagged));
                ewsMessage.S(j.a.a.a.c.n.f.a.AutoResolve);
                AppLog.logWarningMessage(this, "items-sync", "flag removed");
            }

        } else {
            final String name = ewsItem.getClass().getSimpleName();
            AppLog.logInfoFormat(this, "items-sync", "server item is not a task or email message (type is %s)", name);
        }
        return null;
    }

    public final j.a.a.a.c.r.h0.l_2 adjustReminderDate(j.a.a.a.c.r.h0.l_2 task) throws Exception {
        boolean adjustNeeded = false;
        boolean reminderSet;
        // A failed read is treated as no reminder, so nothing is adjusted.
        try {
            reminderSet = task.B();
        } catch (j.a.a.a.c.o.c.a.c e) {
            AppLog.logInfoWithThrowable(reminderLogger, "Reminders", "Failed to get isReminder", e);
            reminderSet = false;
        }
        j.a.a.a.c.g_2 service = task.b_4;
        if (reminderSet) {
            j.a.a.a.c.e_2 serverInfo = service.k;
            // An unresolved version is only logged; it still reaches the check below, where 0 < 15
            // means the reminder is adjusted.
            if (serverInfo.a <= 0) {
                AppLog.logInfoMessage(reminderLogger, "Reminders", "Server info without resolved version");
            }
            int majorVersion = serverInfo.a;
            // Only servers with a version below 15.1 need the adjustment
            if (majorVersion == 15 && serverInfo.b < 1 || majorVersion < 15) {
                try {
                    Date reminderDate = task.E();
                    Date dueDate = task.T();
                    Boolean reminderFlag = (Boolean) task.c_3.f(m.n0);
                    // Adjust only a task that is not completed, whose reminder flag is true and
                    // whose reminder falls before the due date.
                    if ((s) task.c_3.f(m.u0) != s.Completed && reminderFlag != null && reminderFlag
                            && reminderDate != null && reminderDate.before(dueDate)) {
                        adjustNeeded = true;
                    }
                } catch (j.a.a.a.c.o.c.a.c e) {
                    AppLog.logErrorMessage(reminderLogger, "Reminders", "Can't retrieve value for task: " + e.getMessage());
                }
            }
        }
        if (adjustNeeded) {
            final Date reminderDate = task.E();
            final Date dueDate = task.T();
            final LocalDateTime reminder = LocalDateTime.fromDateFields(reminderDate);
            final LocalDateTime due = LocalDateTime.fromDateFields(dueDate);
            // Move the reminder onto the due date, keeping its time of day
            final Date rd = reminder.withDate(due.getYear(), due.getMonthOfYear(), due.getDayOfMonth()).toDate();
            task.P(rd);
            final j.a.a.a.c.r.h0.l_2 updated = (j.a.a.a.c.r.h0.l_2) task.K(null, j.a.a.a.c.n.f.a.AutoResolve,
                    j_2.SaveOnly, null);
            // When K returns null, the task passed in is returned, with its reminder already
            // changed by P.
            if (updated != null) {
                return updated;
            }
        }
        return task;
    }

    public final void linkInlineAttachments(final SyncState result, final j.a.a.a.c.r.h0.l_2 updatedItem, final ResourceTracker local) throws j.a.a.a.c.o.c.a.c {
        // Cached attachments are matched to the refreshed ones by their key
        Map<Long, t> result_map = local.itemCache;
        h_2 attachments = updatedItem.q();
        int capacity = (int) ((attachments instanceof Collection ? ((Collection<?>) attachments).size() : 10) / 0.75f + 1.0f);
        // Capacity is never below 16.
        Map<Object, j.a.a.a.e.a.a> new_map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object attachment : attachments) {
            // Keyed by g; a later attachment with the same key replaces an earlier one.
            new_map.put(((j.a.a.a.e.a.a) attachment).g, (j.a.a.a.e.a.a) attachment);
        }
        for (Map.Entry<Long, t> current : result_map.entrySet()) {
            j.a.a.a.e.a.a newValue = new_map.get(current.getValue().g);
            // Cache entries with no refreshed match keep their old value.
            if (newValue != null) {
                if (!(newValue instanceof t)) {
                    AppLog.logInfoMessage(this, "items-sync", "Received non-file attachment. Ignoring update for "+AppLog.describe(newValue.g)+" attachment");
                    continue;
                }
                current.setValue((t) newValue);
            }
        }
        // This is the tracker's own map, changed in place, so local.itemCache sees the same
        // updates.
        result.itemCache = result_map;
    }

    public final void deleteInlineAttachments(f_2 ewsItem, ResourceTracker local) {
        // Removes the attachments listed by the local item from the server item
        List<j.a.a.a.e.a.a> attachments = local.attachments;
        // A failure is only logged, so prepare goes on to J and the linking step even if deletion
        // fails.
        try {
            j.a.a.a.c.q.n result = ewsItem.b_4.c(attachments);
            AppLog.logErrorMessage(this, "sync-attachments", "Deleted inline attachments (" + result.a() + "), overall result: " + result.e);
        } catch (Exception e) {
            AppLog.logInfoWithThrowable(this, "sync-attachments", "Can't delete inline attachment", e);
        }

    }
}
