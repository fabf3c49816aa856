/*
 * Finds or creates a search folder named TasksApp-Flagged under the mailbox root.
 * getOrCreateFlaggedFolder first looks for a folder with that name and folder class IPF.Note
 * through the connection's findFolders. If one exists, it sets the custom-flag preference and
 * returns the first match. Otherwise it asks the connection to create a deep-traversal search
 * folder over Inbox, Sent Items and Deleted Items, filtered on an extended integer property and
 * the IPM.Note item class, and returns null.
 */
package app.exchange.service;

import microsoft.exchange.webservices.data.core.enumeration.property.MapiPropertyType;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.ComparisonMode;
import microsoft.exchange.webservices.data.core.enumeration.search.ContainmentMode;
import microsoft.exchange.webservices.data.core.enumeration.search.LogicalOperator;
import microsoft.exchange.webservices.data.core.enumeration.search.SearchFolderTraversal;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.schema.FolderSchema;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;
import network.logging.TraceLog;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;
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
        flagTagId = 0x1090;
        flagValue = 0x01;

        // Throws on a null connection before any field depends on it.
        Intrinsics.checkNotNullParameter(ewsConnection, "ewsConnection");
        connection = ewsConnection;
        logTag = FlaggedFolder.class.getSimpleName();
    }

    public Folder getOrCreateFlaggedFolder() throws ServiceException
    {
        TraceLog.info(this, logTag, "bindToCustomToDoSearchFolder()");

        SearchFilter.IsEqualTo folderNameFilter = new SearchFilter.IsEqualTo(FolderSchema.DisplayName, folderName);
        SearchFilter.IsEqualTo folderNoteClassFilter = new SearchFilter.IsEqualTo(FolderSchema.FolderClass, folderNoteClass);
        SearchFilter.SearchFilterCollection andFilter = new SearchFilter.SearchFilterCollection(LogicalOperator.And,
                folderNameFilter,
                folderNoteClassFilter
        );
        WellKnownFolderName rootFolderId = WellKnownFolderName.Root;
        // Failures in findFolders throw ServiceException out of this method, because this call
        // sits before the try below.
        List<Folder> folders = connection.findFolders(new FolderId(rootFolderId), andFilter);
        Intrinsics.checkNotNullExpressionValue(folders, "folders");
        if (!folders.isEmpty())
        {
            TraceLog.info(this, logTag, (folderName + " exists"));
            connection.setCustomFlagEmailPreference(true);
            // Several folders can match; the first is returned. The preference is set to true only
            // on this path.
            return CollectionsKt.first(folders);
        }

        // createSearchFolder catches and logs its own errors, so this catch only sees errors
        // raised while the filter and folder list are built.
        try
        {
            TraceLog.info(this, logTag,"createCustomFlaggedEmailsFolder()");
            // Matches items whose integer property flagTagId is at least flagValue (1).
            SearchFilter.IsGreaterThanOrEqualTo flagValueFilter = new SearchFilter.IsGreaterThanOrEqualTo(
                    new ExtendedPropertyDefinition(flagTagId, MapiPropertyType.Integer),
                    Integer.valueOf(flagValue));
            // The item class only has to contain IPM.Note, ignoring case, so classes that extend
            // it, such as IPM.Note.SMIME, also match.
            SearchFilter.ContainsSubstring noteClassFilter = new SearchFilter.ContainsSubstring(ItemSchema.ItemClass, noteClass,
                    ContainmentMode.Substring, ComparisonMode.IgnoreCase);
            SearchFilter.SearchFilterCollection flaggedNoteFilter = new SearchFilter.SearchFilterCollection(LogicalOperator.And, flagValueFilter, noteClassFilter);
            WellKnownFolderName[] searchFolders = { WellKnownFolderName.Inbox, WellKnownFolderName.SentItems, WellKnownFolderName.DeletedItems };
            Intrinsics.checkNotNullParameter(searchFolders, "elements");
            ArrayList searchFolderList = new ArrayList<>(Arrays.asList(searchFolders));
            connection.createSearchFolder(folderName, rootFolderId, SearchFolderTraversal.Deep, flaggedNoteFilter,
                    searchFolderList);
        }
        catch (Exception e)
        {
            TraceLog.error(this, logTag, new StringBuilder("sync exception: ")
                    .append(e.getMessage()).append(" couldn't create ").append(folderName).toString());
        }
        // Returns null even after the folder has been created; a later call finds it through the
        // search above.
        return null;
    }
}
