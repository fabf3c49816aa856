package app.attachment.sync;

import com.garrobex.repository.ExchangeEntity;

import j.a.a.a.c.l_2;
import j.a.a.a.c.n.d.a;
import j.a.a.a.c.r.i0.g_2;

import java.util.List;

/**
 * Base for loaders that return one entity type's synced records.
 */
public abstract class SyncEntityQuery
{
    public static final l_2 query = new l_2(a.IdOnly, g_2.P, g_2.u);

    public abstract List<ExchangeEntity> loadEntities();
}
