/*
 * Looks up the To-Do Search task folder under the mailbox root through an EwsConnection. When the
 * folder is found, it turns off the connection's custom flag email preference and returns the
 * folder.
 */
package app.exchange.service;

import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.LogicalOperator;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.schema.FolderSchema;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

import java.util.List;

import network.logging.TraceLog;

public final class TodoFolderFinder {
  public final EwsConnection<?> connection;

  public TodoFolderFinder(EwsConnection<?> ewsConnection) {
    this.connection = ewsConnection;
  }

  /**
   * Returns the first match, or null when there is none; several matches only log a warning before
   * the first one is returned.
   */
  public final Folder findTodoFolder() throws ServiceException {
    SearchFilter.IsEqualTo todoSearchWords = new SearchFilter.IsEqualTo(
      FolderSchema.DisplayName,
      "To-Do Search"
    );
    SearchFilter.IsEqualTo ipfTask = new SearchFilter.IsEqualTo(
      FolderSchema.FolderClass,
      "IPF.Task"
    );
    // Both conditions must hold: the display name is exactly To-Do Search and the folder class is
    // IPF.Task.
    SearchFilter.SearchFilterCollection filter = new SearchFilter.SearchFilterCollection(
      LogicalOperator.And,
      todoSearchWords,
      ipfTask
    );
    // The search starts at the well-known Root folder.
    FolderId shallowFolderView = new FolderId(WellKnownFolderName.Root);
    final List<Folder> folders = connection.findFolders(shallowFolderView, filter);
    if (!folders.isEmpty()) {
      if (folders.size() > 1) {
        TraceLog.warn(this, "EwsConnection", "More than one flagged folder found");
      } else {
        TraceLog.debugTagged(this, "EwsConnection", "Successfully found To-Do Search folder");
      }
      // The preference changes only when a folder is found; a miss leaves it untouched.
      connection.setCustomFlagEmailPreference(false);
      return folders.get(0);
    } else {
      TraceLog.warn(this, "EwsConnection", "Flagged emails folder not found");
      return null;
    }
  }
}
