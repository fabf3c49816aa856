package app.sync.ews;

import app.exchange.service.FolderOperations;
import app.exchange.service.ResourceTracker;
import app.exchange.service.SyncOperations;
import app.exchange.service.SyncState;

import j.a.a.a.c.l_2;
import j.a.a.a.c.n.f.d_2;
import j.a.a.a.c.n.f.j_2;
import j.a.a.a.c.n.f.m;
import j.a.a.a.c.r.h0.e_2;
import j.a.a.a.c.r.h0.f_2;
import j.a.a.a.c.r.i0.g_2;
import j.a.a.a.e.a.v;
import j.a.a.a.e.b.q;

public final class NoteSyncHandler implements FolderOperations {
    public static final l_2 itemProperties = new l_2(j.a.a.a.c.n.d.a.IdOnly, new q[]{g_2.m,
            g_2.p_2, g_2.n, g_2.x,
            g_2.I, g_2.T, g_2.r, g_2.u,
            g_2.o});

    public static final d_2 deleteMode = d_2.MoveToDeletedItems;

    @Override
    public SyncState prepare(f_2 ewsItem, SyncOperations localItem) throws Exception {
        final SyncState result = new SyncState();
        try (ResourceTracker local = localItem.toSummary(ewsItem)) {
            // AutoResolve is applied before the closed check, so it runs for every item, returned
            // or not.
            ewsItem.S(j.a.a.a.c.n.f.a.AutoResolve);
            // Only a closed tracker puts the item into the result; otherwise result.item keeps its
            // initial value.
            if (local.closed) {
                ewsItem.J(itemProperties);
                result.item = ewsItem;
            }
            return result;
        }
    }

    @Override
    public f_2 create(j.a.a.a.c.f_2 ewsFolder, SyncOperations local, v parentFolder) throws Exception {
        final e_2 ewsItem = new e_2(ewsFolder);
        // Same string that NoteFactory.create sets; keep the two in step.
        ewsItem.c_3.k(g_2.o, "IPM.StickyNote");
        local.setRead(ewsItem, false);
        ewsFolder.b(ewsItem, parentFolder, j_2.SaveOnly, m.SendToNone);
        return ewsItem;
    }

    @Override
    public f_2 update(f_2 ewsItem, SyncOperations local) throws Exception {
        ewsItem.I(deleteMode, null, null);
        return null;
    }
}
