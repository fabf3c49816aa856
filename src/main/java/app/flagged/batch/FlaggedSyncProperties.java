package app.flagged.batch;

import j.a.a.a.c.l_2;
import j.a.a.a.c.n.d.a;
import j.a.a.a.c.n.d.c;
import j.a.a.a.c.r.i0.e_2;
import j.a.a.a.c.r.i0.g_2;
import j.a.a.a.e.b.j_2;

/**
 * A set of properties that are necessary during a sync with flagged emails
 */
public final class FlaggedSyncProperties {

    /**
     * Single shared holder; every definition and set below is static, so the instance carries no
     * state.
     */
    public static final FlaggedSyncProperties instance =
            new FlaggedSyncProperties();

    /**
     * The literal 4240 is also checked in FlaggedEmailSyncTask.itemNotFlagged, so the two must
     * change together.
     */
    public static final j_2 flagStatusDefinition =
            new j_2(4240, j.a.a.a.c.n.d.j_2.Integer);

    public static final j_2 lastModifiedDefinition =
            new j_2(4241, j.a.a.a.c.n.d.j_2.SystemTime);

    public static final j_2 flagCompletedDefinition =
            new j_2(4245, j.a.a.a.c.n.d.j_2.Integer);

    public static final j_2 importanceDefinition =
            new j_2(3627, j.a.a.a.c.n.d.j_2.Integer);

    public static final j_2 conversationDefinition =
            new j_2(c.Task, 33028, j.a.a.a.c.n.d.j_2.SystemTime);

    public static final j_2 subjectDefinition =
            new j_2(c.Task, 33029, j.a.a.a.c.n.d.j_2.SystemTime);

    public static final j_2 senderDefinition =
            new j_2(c.Task, 33039, j.a.a.a.c.n.d.j_2.SystemTime);

    public static final j_2 receivedDefinition =
            new j_2(c.Common, 34070, j.a.a.a.c.n.d.j_2.SystemTime);

    public static final j_2 sentDefinition =
            new j_2(c.Common, 34071, j.a.a.a.c.n.d.j_2.SystemTime);

    /**
     * Base set for every item load. ItemPropertyLoader builds a fresh set from its members and
     * adds one of the two flag sets below.
     */
    public static final l_2 idOnlySet = new l_2(a.IdOnly,
            g_2.m,
            g_2.p_2,
            g_2.n,
            g_2.x,
            g_2.I,
            g_2.T,
            g_2.K,
            g_2.L,
            g_2.y,
            g_2.s,
            g_2.r,
            g_2.u,
            e_2.g0,
            g_2.O,
            g_2.N,
            g_2.o);
    /**
     * Added on Exchange 2013 and later in place of fullFlaggedSet.
     */
    public static final l_2 flaggedOnlySet = new l_2(a.IdOnly,
            g_2.Z);

    /**
     * Added on servers older than Exchange 2013, with each flag-related definition listed on its
     * own.
     */
    public static final l_2 fullFlaggedSet = new l_2(a.IdOnly,
            flagStatusDefinition,
            lastModifiedDefinition,
            flagCompletedDefinition,
            importanceDefinition,
            conversationDefinition, subjectDefinition, receivedDefinition, sentDefinition, senderDefinition);
}
