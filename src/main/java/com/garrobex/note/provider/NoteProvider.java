/*
 * Serves notes through a content provider backed by the Notes and Mcl tables, with URIs matched to
 * the codes registered in initUriMatcher. Queries rewrite projections through the static
 * projection maps and add search-index joins. Inserts and updates that carry a body blank any
 * over-limit body, mark it with dirty bit 4 and route it through NoteFileStore. They then notify
 * the URI and the list-item URI. dbHelper, searchIndex and tagStore are set only when
 * attemptInitialize, reached from isAvailable, runs while the app is authorized. It opens the
 * database, publishes data sources in ServiceLocator and fills changeListeners.
 */
package com.garrobex.note.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.gcs2.AppLog;
import app.notes.list.AppHelpers;
import app.common.util.ArrayUtils;
import app.gcs2.ServiceLocator;
import app.attachment3.AttachmentDownloader;
import app.attachment.db.AttachmentTable;
import app.batch.CompositeDbListener;
import app.provider.ItemColumns;
import app.provider.ProviderContract;
import app.provider.column.NameProjection;
import app.data.projection.ProjectionMap;
import app.database.SqliteDatabaseOperations;
import app.database2.DatabaseHelper;
import app.database2.DatabaseOperations;
import app.database2.TagManager;
import app.mail.limit.BodyLimit;
import app.mail.limit.ContentLimit;
import app.io.FileStorage;
import app.feature.NotesDataSource;
import app.feature.ReadOnlyNotesDataSource;
import b.a.notes.db.ListItemContract;
import b.a.notes.db.NoteFileStore;
import b.a.notes.db.NotesChangeListener;
import b.a.notes.db.NotesContract;
import b.a.notes.db.NotesDatabaseHelper;
import b.a.notes.db.TagUris;
import app.notes.database.SqliteHelper;
import app.search.SearchIndexTable;

import com.garrobex.providers.GDPIMContentProviderBase;
import com.garrobex.providers.SyncProvider;
import com.solmetro.utils.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NoteProvider extends SyncProvider {
  /**
   * This is the full set of columns a caller may request, and queryInternal checks each requested
   * projection against it.
   */
  public static final String[] defaultProjection =
      ArrayUtils.combine(
          ItemColumns.COLUMNS,
          NotesContract.NOTE_PROJECTION,
          NotesContract.NoteColumns.SEARCH_COLUMNS,
          NameProjection.NAME_PROJECTION,
          ProviderContract.ITEM_PROJECTION);
  /**
   * Maps list-item column names to SQL over the Notes table. It is built in the static block
   * together with the detail and Mcl variants.
   */
  public static final ProjectionMap noteProjectionMap;

  public static final ProjectionMap noteDetailProjectionMap;
  public static final ProjectionMap mclProjectionMap;

  /**
   * Set by attemptInitialize, which is synchronized, so the setup runs at most once per provider
   * instance.
   */
  public boolean initialized;
  public SearchIndexTable searchIndex;
  public TagManager tagStore;

  /**
   * The same composite object is returned from createListeners, so listeners that
   * attemptInitialize adds to it later are still reached through that list.
   */
  public CompositeDbListener changeListeners = new CompositeDbListener();

  @Override
  public boolean isAvailable() {
    AppLog.logErrorMessage(this, "gp-lifecycle", "pimOnCreate");
    // The base result is discarded. The value returned comes from attemptInitialize, which is true
    // even when setup is deferred.
    super.isAvailable();
    AppLog.logErrorMessage(this, "gp-lifecycle", "attemptInitialize");
    return attemptInitialize();
  }

  @Override
  public List<DatabaseOperations> createListeners() {
    List<DatabaseOperations> listeners = new ArrayList<>();
    listeners.add(changeListeners);
    return listeners;
  }

  @Override
  public void onInitialize() {}

  @Override
  public Cursor queryInternal(
      Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    checkProjection(projection, defaultProjection);
    QueryParams qp = new QueryParams();
    qp.table = "Notes";
    qp.projection = projection;
    qp.selection = selection;
    qp.selectionArgs = selectionArgs;
    qp.sortOrder = sortOrder;
    qp.type = AppHelpers.matchUriOrThrow(uriMatcher, uri);
    switch (qp.type) {
      default:
        return null;
      // Tag URIs keep the Notes table and pass the parameters to TagManager.prepareTagsQuery.
      case 7:
        TagManager.prepareTagsQuery(qp);
        break;

      case 0:
        searchIndex.addJoin(qp);
        break;

      // For a single list item, list-item names are mapped to note columns and the URI's ID is
      // added to the selection before the search-index join.
      case 3:
        qp.projection = AppHelpers.remapNames(qp.projection, noteProjectionMap);
        long id = AppHelpers.parseIdFromUri(uri, qp.type.intValue());
        qp.selection = GDPIMContentProviderBase.byIdSelection(String.valueOf(id), qp.selection);
        searchIndex.addJoin(qp);
        break;

      case 1:
        long id1 = AppHelpers.parseIdFromUri(uri, qp.type.intValue());
        qp.selection = GDPIMContentProviderBase.byIdSelection(String.valueOf(id1), qp.selection);
        searchIndex.addJoin(qp);
        break;

      // Filter URIs use the snippet-based Mcl map, and the search index is given the URI to build
      // its parameters from.
      case 4:
        qp.projection = AppHelpers.remapNames(qp.projection, mclProjectionMap);
        searchIndex.applyQueryParams(uri, qp);
        break;

      // The list of items uses the detail map, which adds messageClass, lastModifiedDate, body and
      // creationDate to the list-item columns.
      case 2:
        qp.projection = AppHelpers.remapNames(qp.projection, noteDetailProjectionMap);
        searchIndex.addJoin(qp);
        break;

      // Mcl queries switch tables and skip the search-index join.
      case 9:
        qp.table = "Mcl";
        break;
    }
    return queryWithParams(uri, qp);
  }

  @Override
  public void initUriMatcher(UriMatcher matcher) {
    // Registration goes to the static SyncProvider.uriMatcher rather than to the matcher argument,
    // and the other methods match against that static field. The codes are 0 notes, 1 one note, 2
    // list items, 3 one list item, 4 filtered list items, 7 tags and 9 Mcl.
    UriMatcher uriMatcher = SyncProvider.uriMatcher;
    uriMatcher.addURI("com.garrobex.gd.note.provider", "note", 0);
    uriMatcher.addURI("com.garrobex.gd.note.provider", "note/#", 1);
    uriMatcher.addURI("com.garrobex.gd.note.provider", "list_item", 2);
    uriMatcher.addURI("com.garrobex.gd.note.provider", "list_item/#", 3);
    uriMatcher.addURI("com.garrobex.gd.note.provider", "list_item/filter/*", 4);
    uriMatcher.addURI("com.garrobex.gd.note.provider", "tag", 7);
    uriMatcher.addURI("com.garrobex.gd.note.provider", "mcl", 9);
  }

  @Override
  public Uri insertInternal(Uri uri, ContentValues initialValues) {
    Uri res = null;
    switch (AppHelpers.matchUriOrThrow(uriMatcher, uri)) {
      // Only codes 0 and 9 insert; any other match leaves res null, so nothing is written or
      // notified.
      default:
        break;

      case 0:
        // A sync-adapter insert that carries lastModifiedDate but no creationDate gets
        // creationDate copied from it; for example, lastModifiedDate 1700 gives creationDate 1700.
        if (AppHelpers.isSyncAdapterUri(uri) && initialValues.containsKey("lastModifiedDate") &&
            !initialValues.containsKey("creationDate")) {
          initialValues.put("creationDate", initialValues.getAsLong("lastModifiedDate"));
        }
        tagStore.normalizeTags(initialValues);
        res = insertRecord(uri, "Notes", initialValues);
        break;

      case 9:
        res = insertRecord(uri, "Mcl", initialValues);
        break;
    }
    if (res != null) {
      notifyOrDefer(uri);
      notifyOrDefer(ListItemContract.LIST_ITEM_URI);
    }
    return res;
  }

  @Override
  public int updateInternal(
      Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int count = 0;
    int match = AppHelpers.matchUriOrThrow(uriMatcher, uri);
    // The ID is parsed before the switch for every match and is later passed to notifyItemChange.
    long id = AppHelpers.parseIdFromUri(uri, match);
    // A body update without bodyType resets bodyType to 1, the same default that NoteEntity uses.
    if (values != null && values.containsKey("body") && !values.containsKey("bodyType")) {
      values.put("bodyType", 1);
    }
    switch (match) {
      default:
        break;

      case 0:
        count = updateRecords(uri, "Notes", values, selection, selectionArgs);
        break;

      case 1:
        // Only the single-note path normalizes tags; bulk updates through code 0 pass their values
        // on as given.
        tagStore.normalizeTags(values);
        count =
            updateRecords(
                uri, "Notes", values, GDPIMContentProviderBase.byIdSelection(String.valueOf(id), selection), selectionArgs);
        break;

      case 9:
        count = updateRecords(uri, "Mcl", values, selection, selectionArgs);
        break;
    }
    if (count > 0) {
      notifyOrDefer(uri);
      notifyItemChange(ListItemContract.LIST_ITEM_URI, id);
    }
    return count;
  }

  @Override public int updateRecords(Uri uri, String table, ContentValues values, String where, String[] whereArgs) {
    // Without body in the values, the update passes straight to the base class.
    if (values.containsKey("body")) {

      int currentFlags = 0;

      ContentLimit contentLimit = new BodyLimit(values);

      // The existing flags come from the rows the update targets, unless the caller supplies
      // dirty.
      if (!values.containsKey("dirty")) {
        currentFlags = getDirtyFlags(uri, where, whereArgs);
      } else {
        currentFlags = values.getAsInteger("dirty");
      }

      // Over the limit, the body is emptied and bit 4 is set. Back under the limit after a
      // truncation, bit 4 is cleared and bits 1 and 0x10 are set. For example, stored flags 5 with
      // a short body go from 5 to 1, then 1 | 0x11 = 17.
      if (!contentLimit.isWithinLimit()) {
        values.put("dirty", currentFlags | 4);
        values.put("body", "");
      } else if (AppHelpers.hasFlag(currentFlags, 4)) {
        currentFlags = AppHelpers.clearBits(currentFlags, 4);
        currentFlags |= 1 | 0x10;
        values.put("dirty", currentFlags);
      }

      ContentValues bodyValues;
      // Without syncServerId in the values, fillServerId supplies the values handed to the file
      // store.
      if (!values.containsKey("syncServerId")) {
        bodyValues = fillServerId(values, table, where, whereArgs);
      } else {
        bodyValues = values;
      }

      // Replace the body with the URI it was stored under.
      NoteFileStore fileStore = new NoteFileStore(ServiceLocator.get(FileStorage.class), bodyValues);
      Uri bodyUri = fileStore.writeBody();
      // The body is replaced by the file URI only when the store writes one. Otherwise the text
      // stays in the values.
      if (bodyUri != null) {
        bodyValues.put("body", bodyUri.toString());
      }
    }
    return super.updateRecords(uri, table, values, where, whereArgs);
  }

  @Override
  public String getType(Uri uri) {
    int match = AppHelpers.matchUriOrThrow(uriMatcher, uri);
    switch (match) {
    case 0:
      return "vnd.android.cursor.dir/vnd.blackberry.gd.note";

    case 1:
      return "vnd.android.cursor.item/vnd.blackberry.gd.note";

    case 2:
      return "vnd.android.cursor.dir/vnd.blackberry.gd.notes.list";

    case 3:
      return "vnd.android.cursor.item/vnd.blackberry.gd.notes.list";

    // Filter, tag and Mcl URIs fall to the default and have no MIME type.
    default:
      return null;
    }
  }

  @Override
  public int deleteInternal(Uri uri, String selection, String[] selectionArgs) {
    UriMatcher matcher = uriMatcher;
    int n;
    // Every match except 9 deletes from Notes with the caller's selection unchanged, and the URI's
    // ID is used only for the list-item notification. Mcl deletions send no notification.
    if (AppHelpers.matchUriOrThrow(matcher, uri) != 9) {
      n = deleteRecords(uri, "Notes", selection, selectionArgs);
      if (n > 0) {
        notifyOrDefer(uri);
        notifyItemChange(ListItemContract.LIST_ITEM_URI,
            AppHelpers.parseIdFromUri(uri, AppHelpers.matchUriOrThrow(matcher, uri)));
      }
    } else {
      n = deleteRecords(uri, "Mcl", selection, selectionArgs);
    }
    return n;
  }

  @Override
  public Uri insertRecord(Uri uri, String table, ContentValues values) {

    if (values.containsKey("body")) {
      ContentLimit contentLimit = new BodyLimit(values);

      // An over-limit body is emptied and bit 4 is added to dirty. When no dirty value is given,
      // the flags start at 0, so dirty becomes 4.
      if (!contentLimit.isWithinLimit()) {

        int currentFlags = (values.containsKey("dirty") ?
            values.getAsInteger("dirty").intValue() : 0);

        values.put("dirty", currentFlags | 4);
        values.put("body", "");
      }

      // The file store runs after the limit check, so it also receives bodies that were just
      // emptied.
      NoteFileStore fileStore = new NoteFileStore(ServiceLocator.get(FileStorage.class), values);
      Uri bodyUri = fileStore.writeBody();
      if (bodyUri != null) {
        values.put("body", bodyUri.toString());
      }
    }
    return super.insertRecord(uri, table, values);
  }

  @Override
  public boolean hasBodyColumn(Set<String> columns) {
    // Requesting subject counts as requesting the body as well.
    return columns.contains("body") || columns.contains("subject");
  }

  /**
   * Returns true whether or not setup ran. While the app is unauthorized nothing is set up, and a
   * later call tries again.
   */
  private synchronized boolean attemptInitialize() {
    boolean authorized = Application.isAuthorized();
    AppLog.logWarningFormat(
        this,
        "NoteProvider",
        "TaskProvider: attempt to initialize (inititalized=%b, auth=%b)",
        Boolean.valueOf(initialized),
        Boolean.valueOf(authorized));
    if (!initialized && authorized) {
      Context context = getContext();
      NoteDatabaseHelper helper = new NoteDatabaseHelper(context);
      dbHelper = helper;
      ReadOnlyNotesDataSource ds =
          new ReadOnlyNotesDataSource(new SqliteDatabaseOperations(helper.getWritableDatabase()));
      // Publishes the read-only notes data source and the attachment table in the shared service
      // map, and points the attachment downloader at that table.
      ConcurrentHashMap services = ServiceLocator.services;
      services.put(NotesDataSource.class, ds);

      AttachmentTable attachments = new AttachmentTable(
          new SqliteDatabaseOperations(dbHelper.getWritableDatabase()));
      services.put(AttachmentTable.class, attachments);
      ServiceLocator.get(AttachmentDownloader.class).setRepository(attachments);

      searchIndex = new NotesDatabaseHelper(dbHelper);
      tagStore = new TagManager(this, dbHelper, "Notes", "tags", "deleted", TagUris.TAG_URI);
      DatabaseHelper noteHelper = (NoteDatabaseHelper) dbHelper;
      ((app.notes.database.NoteDatabaseHelper) noteHelper.helper).upgradeCallback = searchIndex;
      // The composite receives the search index, the tag manager and then the notes change
      // listener, in that order.
      changeListeners.listeners.add(searchIndex);
      changeListeners.listeners.add(tagStore);
      changeListeners.listeners.add(new NotesChangeListener(ds));
      initialized = true;
    }
    return true;
  }

  /**
   * Opens NoteProvider.db at schema version 5; get returns a new note SqliteHelper on each call.
   */
  public static final class NoteDatabaseHelper extends DatabaseHelper {

    public NoteDatabaseHelper(Context context) {
      super(context, "NoteProvider.db", null, 5);
    }

    @Override public SqliteHelper get() {
      return new app.notes.database.NoteDatabaseHelper();
    }
  }

  static {
    ProjectionMap.Builder builder = ProjectionMap.newBuilder();
    builder.add("_id", "_id");
    builder.add("mime_type", "'vnd.android.cursor.item/vnd.blackberry.gd.note'");
    builder.add("duid", "_id");
    // uri is built in SQL by appending a slash and the row's _id to the notes URI.
    builder.add("uri", "'" + NotesContract.NOTES_URI + "/'||_id");
    builder.add("primary_text", "subject");
    // secondary_text is a SUBSTR of the search-index body column with length argument 256. It is
    // formatted with Locale.US so the number prints in ASCII digits.
    builder.add(
        "secondary_text",
        String.format(
            Locale.US, "SUBSTR(%s, 0, %d)",
            new Object[] {SearchIndexTable.searchColumnName("body"), Integer.valueOf(256)}));
    builder.add("tertiary_text", "''");
    builder.add("timestamp", "creationDate");
    builder.add("state", "''");
    builder.add("group_id", "''");
    builder.add("primary_count", "''");
    builder.add("secondary_count", "''");
    noteProjectionMap = builder.build();
    // The detail map starts from the note map's mappings and adds four raw columns.
    ProjectionMap.Builder detailBuilder = noteProjectionMap.toBuilder();
    ProjectionMap.addMapping(detailBuilder.columns, "messageClass", "messageClass");
    ProjectionMap.addMapping(detailBuilder.columns, "lastModifiedDate", "lastModifiedDate");
    ProjectionMap.addMapping(detailBuilder.columns, "body", "body");
    ProjectionMap.addMapping(detailBuilder.columns, "creationDate", "creationDate");
    noteDetailProjectionMap = detailBuilder.build();
    // The Mcl map also starts from the note map, but replaces primary_text and secondary_text with
    // search snippets 0 and 1.
    ProjectionMap.Builder mclBuilder = noteProjectionMap.toBuilder();
    mclBuilder.add("primary_text", SearchIndexTable.buildSnippetSql(0));
    mclBuilder.add("secondary_text", SearchIndexTable.buildSnippetSql(1));
    mclProjectionMap = mclBuilder.build();
  }
}
