package app.exchange.service;

import ews.core.enumeration.folder.FolderName;
import ews.core.enumeration.search.LogicalOperator;
import ews.core.service.folder.Folder;
import ews.core.service.schema.FolderSchema;
import ews.property.FolderId;
import ews.search.SearchFilter;

import java.util.List;

import network.logging.TraceLog;

public final class TodoFolderFinder {
  public final EwsConnection<?> connection;

  public TodoFolderFinder(EwsConnection<?> ewsConnection) {
    this.connection = ewsConnection;
  }

  public final Folder findTodoFolder() throws ServiceException {
    SearchFilter.IsEqualTo todoSearchWords = new SearchFilter.IsEqualTo(
      FolderSchema.DISPLAY_NAME,
      "To-Do Search"
    );
    SearchFilter.IsEqualTo ipfTask = new SearchFilter.IsEqualTo(
      FolderSchema.FOLDER_CLASS,
      "IPF.Task"
    );
    SearchFilter.FilterCollection filter = new SearchFilter.FilterCollection(
      LogicalOperator.And,
      todoSearchWords,
      ipfTask
    );
    FolderId shallowFolderView = new FolderId(FolderName.Root);
    final List<Folder> folders = connection.findFolders(shallowFolderView, filter);
    if (!folders.isEmpty()) {
      if (folders.size() > 1) {
        TraceLog.warn(this, "EwsConnection", "More than one flagged folder found");
      } else {
        TraceLog.debugTagged(this, "EwsConnection", "Successfully found To-Do Search folder");
      }
      connection.setCustomFlagEmailPreference(false);
      return folders.get(0);
    } else {
      TraceLog.warn(this, "EwsConnection", "Flagged emails folder not found");
      return null;
    }
  }
}
