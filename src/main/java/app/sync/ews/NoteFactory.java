package app.sync.ews;

import app.exchange.service.ItemFactory;
import app.gcs2.AppLog;

import j.a.a.a.c.l_2;
import j.a.a.a.c.n.d.v;
import j.a.a.a.c.r.h0.e_2;
import j.a.a.a.c.r.h0.f_2;
import j.a.a.a.c.r.i0.g_2;
import j.a.a.a.e.a.n0;
import j.a.a.a.e.b.q;

public class NoteFactory implements ItemFactory {

    /**
     * Same property list as NoteSyncHandler.itemProperties; keep them in step.
     */
    public static final l_2 itemProperties = new l_2(j.a.a.a.c.n.d.a.IdOnly, new q[]{g_2.m, g_2.p_2,
            g_2.n, g_2.x,
            g_2.I, g_2.T,
            g_2.r, g_2.u,
            g_2.o
    });
    public static final j.a.a.a.e.a.v notesFolder = new j.a.a.a.e.a.v(v.Notes);


    @Override
    public f_2 create(String displayName, j.a.a.a.c.f_2 folder) {
        // Returns null if building the item throws; the failure is only logged, so callers must
        // check.
        e_2 note = null;
        try {
            note = new e_2(folder);
            note.c_3.k(g_2.o, "IPM.StickyNote");
            note.c_3.i.put(g_2.m, new n0(displayName));
        } catch (Exception e) {
            AppLog.logInfoWithThrowable(this, "synk", "Can't create ews item.", e);
        }
        return note;
    }

    @Override
    public j.a.a.a.e.a.v getPropertySet() {
        return notesFolder;
    }

    @Override
    public l_2 getSchema() {
        return itemProperties;
    }

    @Override
    public boolean isSearchable() {
        // Unlike TaskFactory, notes report as not searchable.
        return false;
    }
}
