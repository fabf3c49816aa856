package app.sync4;

import android.content.ContentValues;

import app.analytics.AppUtils;
import app.gcs2.AppLog;
import app.exchange.service.SyncOperations;
import app.notes.list.AppHelpers;
import app.sync.items.ItemTextUtils;

import j.a.a.a.c.o.c.a.c;
import j.a.a.a.c.r.h0.f_2;
import j.a.a.a.c.r.h0.l_2;
import j.a.a.a.e.a.a1;

import java.util.Date;

/**
 * Converts a server task into values for the task provider. It returns null when the item is not
 * an l_2 or its id cannot be read.
 */
public final class TaskContentValues implements ContentValuesConverter {
    @Override
    public ContentValues toContentValuesWith(f_2 baseItem, SyncOperations planner) {
        return toContentValues(baseItem);
    }

    @Override
    public ContentValues toContentValues(f_2 item) {
        if (!(item instanceof l_2)) {
            AppLog.logInfoMessage(this, "items-sync", "server item is not a task");
            return null;
        }
        l_2 taskItem = (l_2) item;
        a1 id = null;
        try {
            // Any exception, not only c, is logged here, and the method then returns null below.
            id = taskItem.c();
        } catch (Exception e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
        }
        if (null == id) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("syncServerId", id.g);
        // Each field has its own try, so a failure drops only that key. Tags, importance and
        // sensitivity instead get fallback values.
        try {
            // Unlike the note converter, a null subject is stored as null. The body is also not
            // stripped against the subject.
            values.put("subject", taskItem.H());
        } catch (c e2) {
            AppLog.logInfoTagged("items-sync", "Exception", e2);
        }
        try {
            String content = taskItem.r().toString();
            // Defaults to 1. It becomes 2 only when the body's f has ordinal 0, and goes back to 1
            // if reading f throws c.
            int type = 1;
            try {
                if (taskItem.r().f.ordinal() == 0) {
                    type = 2;
                }
            } catch (c e) {
                AppLog.logInfoTagged("items-sync", "ServiceLocalException", e);
                type = 1;
            }
            values.put("body", content);
            values.put("body_type", Integer.valueOf(type));
        } catch (c e3) {
            AppLog.logInfoTagged("items-sync", "Exception", e3);
        }
        try {
            // Start and due dates pass through AppHelpers.toUtcTime before storing. Completed,
            // creation, modified and reminder dates store getTime() unchanged.
            if ((Date) taskItem.c_3.f(j.a.a.a.c.r.i0.m.t0) != null) {
                values.put("utc_start_date",
                        Long.valueOf(AppHelpers.toUtcTime(((Date) taskItem.c_3.f(j.a.a.a.c.r.i0.m.t0)).getTime())));
            } else {
                values.putNull("utc_start_date");
            }
        } catch (c e4) {
            AppLog.logInfoTagged("items-sync", "Exception", e4);
        }
        try {
            if (taskItem.T() != null) {
                values.put("utc_due_date", Long.valueOf(AppHelpers.toUtcTime(taskItem.T().getTime())));
            } else {
                values.putNull("utc_due_date");
            }
        } catch (c e5) {
            AppLog.logInfoTagged("items-sync", "Exception", e5);
        }
        try {
            // Stores 1 only for Completed. Any other status, including null, stores 0.
            values.put("complete", Integer.valueOf((j.a.a.a.c.n.f.s) taskItem.c_3.f(j.a.a.a.c.r.i0.m.u0)
                    == j.a.a.a.c.n.f.s.Completed ? 1 : 0));
            if ((Date) taskItem.c_3.f(j.a.a.a.c.r.i0.m.g0) != null) {
                values.put("completed_date", Long.valueOf(((Date) taskItem.c_3.f(j.a.a.a.c.r.i0.m.g0)).getTime()));
            } else {
                values.putNull("completed_date");
            }
        } catch (c e6) {
            AppLog.logInfoTagged("items-sync", "Exception", e6);
        }
        try {
            if (taskItem.t() != null) {
                values.put("creation_date", Long.valueOf(taskItem.t().getTime()));
            } else {
                values.putNull("creation_date");
            }
        } catch (c e7) {
            AppLog.logInfoTagged("items-sync", "Exception", e7);
        }
        try {
            if (taskItem.C() != null) {
                values.put("last_modified_date", Long.valueOf(taskItem.C().getTime()));
            } else {
                values.putNull("last_modified_date");
            }
        } catch (c e8) {
            AppLog.logInfoTagged("items-sync", "Exception", e8);
        }
        try {
            values.put("reminder_set", Boolean.valueOf(taskItem.B()));
            // The reminder date is cleared whenever no reminder is set, even if E() returns a
            // date.
            if (taskItem.B()) {
                if (taskItem.E() != null) {
                    values.put("reminder_date", Long.valueOf(taskItem.E().getTime()));
                } else {
                    values.putNull("reminder_date");
                }
            } else {
                values.putNull("reminder_date");
            }
        } catch (c e9) {
            AppLog.logInfoTagged("items-sync", "Exception", e9);
        }
        try {
            int ordinal = taskItem.A().ordinal();
            int importance;
            // Ordinals 0 and 2 keep their value. Every other ordinal maps to 1, for example 1 to 1
            // and 3 to 1. The value 1 is also the fallback when A() throws c.
            if (ordinal == 0) {
                importance = 0;
            } else if (ordinal == 2) {
                importance = 2;
            } else {
                importance = 1;
            }
            values.put("importance", Integer.valueOf(importance));
        } catch (c e10) {
            AppLog.logInfoTagged("items-sync", "ServiceLocalException", e10);
            values.put("importance", 1);
        }
        try {
            int ordinal = taskItem.G().ordinal();
            int sensitivity;
            // Ordinals 1, 2 and 3 keep their value. Ordinal 0 and any higher ordinal give 0, which
            // is also the fallback when G() throws c.
            if (ordinal == 1) {
                sensitivity = 1;
            } else if (ordinal == 2) {
                sensitivity = 2;
            } else if (ordinal == 3) {
                sensitivity = 3;
            } else {
                sensitivity = 0;
            }
            values.put("sensitivity", Integer.valueOf(sensitivity));
        } catch (c e11) {
            AppLog.logInfoTagged("items-sync", "ServiceLocalException", e11);
            values.put("sensitivity", 0);
        }
        try {
            values.put("tags", AppUtils.joinTabs(taskItem.s()));
        } catch (c e12) {
            AppLog.logInfoTagged("items-sync", "ServiceLocalException", e12);
            values.put("tags", (String) null);
        }
        try {
            // When the m.n0 flag is false, only rrule is cleared. rrule_start_date and regenerate
            // are left out of the values.
            if (!((Boolean) taskItem.c_3.f(j.a.a.a.c.r.i0.m.n0)).booleanValue()) {
                values.putNull("rrule");
            } else {
                j.a.a.a.e.a.h1.b.a recurrence =
                        (j.a.a.a.e.a.h1.b.a) taskItem.c_3.f(j.a.a.a.c.r.i0.m.s0);
                recurrence.z();
                values.put("rrule_start_date", Long.valueOf(AppHelpers.toUtcTime(recurrence.z().getTime())));
                String rule = ItemTextUtils.recurrenceToRule(recurrence);
                // A null rule clears rrule, but rrule_start_date was already written above.
                if (rule != null) {
                    values.put("rrule", rule);
                } else {
                    values.putNull("rrule");
                }
                // True only for the subclasses b_2, i_2 and k_2. Every other recurrence type
                // stores false.
                boolean regenerate = (recurrence instanceof j.a.a.a.e.a.h1.b.a.b_2)
                        || (recurrence instanceof j.a.a.a.e.a.h1.b.a.i_2)
                        || (recurrence instanceof j.a.a.a.e.a.h1.b.a.k_2);
                values.put("regenerate", Boolean.valueOf(regenerate));
            }
        } catch (c e13) {
            AppLog.logInfoTagged("items-sync", "ServiceLocalException", e13);
        }
        try {
            a1 folder = taskItem.D();
            // A null folder leaves folderId out of the values rather than storing null.
            if (folder != null) {
                values.put("folderId", folder.g);
            }
        } catch (c e14) {
            AppLog.logInfoTagged("items-sync", "Exception", e14);
        }
        return values;
    }
}
