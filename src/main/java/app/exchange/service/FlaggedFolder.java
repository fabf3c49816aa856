package app.exchange.service;

import app.util.StringUtil;
import network.logging.TraceLog;
import j.a.a.a.c.n.d.v;
import j.a.a.a.f.j.a;

import java.util.ArrayList;
import java.util.List;

public final class FlaggedFolder
{
    public final EwsConnection<?> connection;
    public final String logTag;
    public final String folderName;
    public final String noteClass;
    public final String folderNoteClass;
    public final int flagTagId;
    public final int flagValue;

    public FlaggedFolder(EwsConnection<?> ewsConnection)
    {
        folderName = "TasksApp-Flagged";
        noteClass = "IPM.Note";
        folderNoteClass = "IPF.Note";
        // This tag and flagValue build the extended-property filter used when the search folder is
        // created.
        flagTagId = 0x1090;
        flagValue = 0x01;

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ewsConnection, "ewsConnection");
        connection = ewsConnection;
        logTag = FlaggedFolder.class.getSimpleName();
    }

    /**
     * Looks for a root-level folder matching both folderName and folderNoteClass. If one is found,
     * it returns it and sets the custom flag preference. Otherwise it tries to create the search
     * folder and returns null.
     */
    public j.a.a.a.c.r.g0.c getOrCreateFlaggedFolder() throws ServiceException
    {
        TraceLog.info(this, logTag, "bindToCustomToDoSearchFolder()");

        a.d_2 folderNameFilter = new a.d_2(j.a.a.a.c.r.i0.f_2.q, folderName);
        a.d_2 folderNoteClassFilter = new a.d_2(j.a.a.a.c.r.i0.f_2.n, folderNoteClass);
        a.m andFilter = new a.m(j.a.a.a.c.n.e.e_2.And,
                folderNameFilter,
                folderNoteClassFilter
        );
        v rootFolderId = v.Root;
        // findFolders reports failures by throwing ServiceException, so this method does not catch
        // lookup errors.
        List<j.a.a.a.c.r.g0.c> folders = connection.findFolders(new j.a.a.a.e.a.v(rootFolderId), andFilter);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(folders, "folders");
        if (!folders.isEmpty())
        {
            TraceLog.info(this, logTag, (folderName + " exists"));
            connection.setCustomFlagEmailPreference(true);
            return kotlin.collections.CollectionsKt.first(folders);
        }

        try
        {
            TraceLog.info(this, logTag,"createCustomFlaggedEmailsFolder()");
            a.f_2 flagValueFilter = new a.f_2(
                    new j.a.a.a.e.b.j_2(flagTagId, j.a.a.a.c.n.d.j_2.Integer),
                    Integer.valueOf(flagValue));
            // The item class is matched as a case-insensitive substring, so any item class
            // containing "IPM.Note" also matches.
            a.a_2 noteClassFilter = new a.a_2(j.a.a.a.c.r.i0.g_2.o, noteClass,
                    j.a.a.a.c.n.e.b_2.Substring, j.a.a.a.c.n.e.a.IgnoreCase);
            a.m flaggedNoteFilter = new a.m(j.a.a.a.c.n.e.e_2.And, flagValueFilter, noteClassFilter);
            // Deep traversal covers these three folders and their subfolders.
            v[] searchFolders = { v.Inbox, v.SentItems, v.DeletedItems };
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(searchFolders, "elements");
            ArrayList searchFolderList = new ArrayList<>(java.util.Arrays.asList(searchFolders));
            connection.createSearchFolder(folderName, rootFolderId, j.a.a.a.c.n.e.g_2.Deep, flaggedNoteFilter,
                    searchFolderList);
        }
        catch (Exception e)
        {
            TraceLog.error(this, logTag, StringUtil.newBuilder("sync exception: ")
                    .append(e.getMessage()).append(" couldn't create ").append(folderName).toString());
        }
        // Returns null whether creation succeeded or failed. The new folder is only returned by a
        // later call that finds it.
        return null;
    }
}
