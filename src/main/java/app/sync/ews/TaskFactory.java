package app.sync.ews;

import app.exchange.service.ItemFactory;
import app.gcs2.AppLog;

import j.a.a.a.c.l_2;
import j.a.a.a.c.n.d.v;
import j.a.a.a.c.r.h0.f_2;
import j.a.a.a.c.r.i0.g_2;
import j.a.a.a.c.r.i0.m;
import j.a.a.a.e.a.n0;
import j.a.a.a.e.b.q;

public final class TaskFactory implements ItemFactory {

    /**
     * Same property list as TaskSyncHandler.itemProperties; keep them in step.
     */
    public static final l_2 itemProperties
            = new l_2(j.a.a.a.c.n.d.a.IdOnly, new q[]{g_2.m,
            g_2.p_2, g_2.n, g_2.x,
            g_2.I, g_2.T,
            g_2.K, g_2.L, g_2.y, g_2.s, g_2.r, g_2.u,
            m.s0, m.n0, m.t0, m.k0,
            m.g0, m.m0, m.u0, g_2.o});

    public static final j.a.a.a.e.a.v tasksFolder
            = new j.a.a.a.e.a.v(v.Tasks);

    @Override
    public f_2 create(String displayName, j.a.a.a.c.f_2 folder) {
        // Returns null if building the task throws; the failure is only logged, so callers must
        // check.
        j.a.a.a.c.r.h0.l_2 task = null;
        try {
            task = new j.a.a.a.c.r.h0.l_2(folder);
            // Unlike NoteFactory, no item class string is set here.
            task.c_3.i.put(g_2.m, new n0(displayName));
        } catch (Exception e) {
            AppLog.logInfoWithThrowable(this, "synk", "Can't create ews item.", e);
        }
        return task;
    }

    @Override
    public j.a.a.a.e.a.v getPropertySet() {
        return tasksFolder;
    }

    @Override
    public l_2 getSchema() {
        return itemProperties;
    }

    @Override
    public boolean isSearchable() {
        return true;
    }
}
