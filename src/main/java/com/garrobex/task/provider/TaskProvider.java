/*
 * Serves task records, list-item views, tags, reminder states and Mcl server data through content
 * provider routes, backed by a SQLite database that isAvailable builds once the application is
 * authorized. Incoming URIs are matched to route codes, which pick the table, the projection
 * rewriting and the joins for queries, and the normalization applied before inserts and updates.
 * Task bodies pass a size limit and a body store before reaching the row, and a URI returned by
 * the store replaces the body text. Initialization wires shared services, change listeners and the
 * reminder manager, and later calls rely on those fields being set.
 */
package com.garrobex.task.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.attachment3.AttachmentDownloader;
import app.attachment.db.AttachmentTable;
import app.batch.CompositeDbListener;
import app.notes.list.AppHelpers;
import app.data.projection.ProjectionMap;
import app.database.SqliteDatabaseOperations;
import app.data.sort.MultiColumnComparator;
import app.notes.database.ListenerRegistry;
import app.notes.database.SqliteHelper;
import app.notes.database.TaskDatabaseHelper;
import app.flagged.details.FlaggedDetailsLoader;
import app.io.FileStorage;
import app.provider.ItemColumns;
import app.provider.ProviderContract;
import app.provider.column.NameProjection;
import app.search.SearchIndexTable;
import app.database2.DatabaseOperations;
import app.database2.TagManager;
import app.mail.limit.ContentLimit;
import app.mail.limit.DefaultBodyLimit;
import app.task.cache.ReadOnlyTaskCache;
import app.task.cache.TaskCache;
import app.tasks.provider.ListItemContract;
import app.tasks.provider.ReminderColumns;
import app.tasks.provider.SecureTaskBodyStore;
import app.tasks.provider.TagContract;
import app.tasks.provider.TaskBodySearchTable;
import app.tasks.provider.TaskContract;
import app.tasks.provider.TaskDatabaseListener;
import app.tasks.sort.section.TaskSectionHelper;
import app.task.viewmodel.TaskViewModel;

import app.gcs2.AppLog;
import app.common.util.ArrayUtils;
import app.gcs2.LocaleIndexer;
import app.gcs2.ServiceLocator;

import com.garrobex.providers.GDPIMContentProviderBase;
import com.garrobex.providers.SyncProvider;
import com.garrobex.task.reminder.TaskReminderManager;
import com.solmetro.gd.database.sqlite.SQLiteOpenHelper;
import com.solmetro.utils.Application;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ContentProvider for tasks.
 */
public class TaskProvider extends SyncProvider {
    /**
     * Route codes that uriMatcher returns for the paths registered in initUriMatcher; getType and
     * the query, insert, update and delete methods switch on them.
     */
    private static final int TASK = 0;
    private static final int TASK_ITEM = 1;
    private static final int LIST_ITEM = 2;
    private static final int LIST_ITEM_ITEM = 3;
    private static final int TASK_FILTERED = 4;
    private static final int TAG = 7;
    private static final int TASK_REMINDER = 8;
    private static final int MCL = 9;

    /**
     * Table names used in the SQL; Tasks holds task rows, and the other two are reached only
     * through the mcl and reminder routes.
     */
    private static final String TABLE_TASKS = "Tasks";
    private static final String TABLE_MCL_SERVERDATA = "Mcl";
    private static final String TABLE_TASK_NOTIFICATION_STATES = "TasksReminderChanged";

    /**
     * Maps generic item column names to SQL expressions over task columns; it rewrites projections
     * for list_item and list_item/# queries.
     */
    public static final ProjectionMap TASK_PROJECTION_MAP;

    /**
     * Same as TASK_PROJECTION_MAP but with snippet expressions for primary_text and
     * secondary_text; only the list_item/filter route uses it.
     */
    public static final ProjectionMap TASK_LIST_PROJECTION_MAP;

    /**
     * Applied last on the task, task/#, list_item, list_item/# and filter routes, so utc_due_date
     * reads 0 for the Long.MAX_VALUE value while sortable_utc_due_date keeps the raw value.
     */
    public static final ProjectionMap SORT_PROJECTION_MAP;

    /**
     * Allowed column set that queryInternal checks through checkProjection before any rewriting.
     */
    public static final String[] TASK_PROJECTION;

    /**
     * Composite listener that createListeners hands to the base class; isAvailable adds the body
     * handler, the tag handler and a cache listener to it.
     */
    public CompositeDbListener syncListeners = new CompositeDbListener();

    /** To notify listeners of the DB being initialized. */
    public ListenerRegistry databaseInitializedNotifier = ServiceLocator.resolve(ListenerRegistry.class);

    /**
     * Created in isAvailable, installed as the change tracker of the task database helper, and
     * used by queryInternal to join or filter on body text.
     */
    public SearchIndexTable bodyHandler;

    /**
     * Created in isAvailable; insertInternal and updateInternal call normalizeTags on it, so those
     * paths need initialization to have run.
     */
    public TagManager tagHandler;

    /**
     * Set once the database and services are built, so later isAvailable calls do not rebuild
     * them.
     */
    public boolean initialized;

    /**
     * Created and initialized in isAvailable, registered as a receiver in createListeners and
     * unregistered in releaseResources.
     */
    public TaskReminderManager reminderManager;

    static {
        // Union of the column groups that queries may request.
        TASK_PROJECTION = ArrayUtils.combine(ItemColumns.COLUMNS,
            TaskContract.TASK_PROJECTION, TaskContract.TaskColumns.PROJECTION,
            NameProjection.NAME_PROJECTION, ReminderColumns.REMINDER_PROJECTION,
            ProviderContract.ITEM_PROJECTION);

        // Builds a bit mask per row: 1 when complete is nonzero, 2 when reminder_set is nonzero, 4
        // when importance is 2 and 8 when importance is 0. A NULL importance is treated as 1, so
        // it sets neither bit. For example complete=1, reminder_set=NULL, importance=2 gives 1|4 =
        // 5.
        String stateExpression = String.format(Locale.US, "(CASE WHEN "
            + "IFNULL(%s, 0)!=0 THEN %d ELSE 0 END) | "
            + "(CASE WHEN IFNULL(%s, 0)!=0 THEN %d ELSE 0 END) | "
            + "(CASE WHEN IFNULL(%s, 1)=2 THEN %d ELSE 0 END) | "
            + "(CASE WHEN IFNULL(%s, 1)=0 THEN %d ELSE 0 END)",
            "complete", 1,
            "reminder_set", 2,
            "importance", 4,
            "importance", 8);

        // Mapping of item projection column names to the task columns.
        final ProjectionMap.Builder builder = ProjectionMap.newBuilder();
        builder.add("_id", "_id");
        // A quoted literal, so SQLite returns the same item MIME type for every row.
        builder.add("mime_type",
            "'vnd.android.cursor.item/vnd.blackberry.gd.task'");
        builder.add("duid", "_id");
        // Builds a content URI per row by joining the authority, /task/ and the row id with the
        // SQL || operator.
        builder.add("uri", "'"
            + TaskContract.AUTHORITY_URI + "/task/'||_id");
        builder.add("primary_text", "subject");
        // Secondary text is a SQL SUBSTR of the searchable body column, bounded by 128, so list
        // rows do not carry whole bodies.
        builder.add("secondary_text",
            String.format(Locale.US, "SUBSTR(%s, 0, %d)",
                SearchIndexTable.searchColumnName("body"),
                128));
        builder.add("tertiary_text", "sort_bucket_label");
        builder.add("timestamp", "utc_due_date");
        builder.add("state", stateExpression);
        // Columns with no task equivalent are returned as empty string literals, so the projection
        // shape still matches.
        builder.add("group_id", "''");
        builder.add("primary_count", "''");
        builder.add("secondary_count", "''");

        TASK_PROJECTION_MAP = builder.build();

        // replace the projection values for PRIMARY and SECONDARY TEXT with
        // the values for SNIPPET(PRIMARY*)
        final ProjectionMap.Builder listProjectionBuilder
            = TASK_PROJECTION_MAP.toBuilder();
        // Snippet expressions from the search table replace the primary_text and secondary_text
        // expressions for filter queries; tertiary_text is restated with the base map's value.
        listProjectionBuilder.add("primary_text",
            SearchIndexTable.buildSnippetSql(0));
        listProjectionBuilder.add("secondary_text",
            SearchIndexTable.buildSnippetSql(1));
        listProjectionBuilder.add("tertiary_text", "sort_bucket_label");
        TASK_LIST_PROJECTION_MAP = listProjectionBuilder.build();

        // UTC_DUE_DATE has its value wrapped in a case statement that
        // transforms Long.MAX_VALUE into 0
        final ProjectionMap.Builder sortBuilder
            = ProjectionMap.newBuilder();
        // A row with utc_due_date = Long.MAX_VALUE yields 0, while one with 1000 yields 1000.
        sortBuilder.add("utc_due_date",
            "CASE WHEN utc_due_date = "
                + Long.MAX_VALUE + " THEN 0 ELSE utc_due_date END");
        // Exposes the unaltered due date under its own name, so ordering can still use the raw
        // value.
        sortBuilder.add("sortable_utc_due_date", "utc_due_date");
        SORT_PROJECTION_MAP = sortBuilder.build();
    }

    /**
     * Opens TaskProvider.db at schema version 7 and supplies a TaskDatabaseHelper from get();
     * isAvailable casts dbHelper to this type.
     */
    public static final class DatabaseHelper
        extends app.database2.DatabaseHelper {

        public DatabaseHelper(Context context) {
            super(context, "TaskProvider.db", null, 7);
        }

        /**
         * Returns a new TaskDatabaseHelper on each call rather than caching one.
         */
        @Override
        public SqliteHelper get() {
            return new TaskDatabaseHelper();
        }
    }

    /**
     * Copies UTC dates into their local columns only when present and in range. A utc_due_date of
     * 0 or more goes to due_date unchanged. A utc_start_date above 0 passes through
     * AppHelpers.toUtcTime into start_date, and a 0 is copied as is. Null or negative values leave
     * the target columns untouched.
     */
    public static void convertUtcDates(final ContentValues values) {
        final Long dueDate = values.getAsLong("utc_due_date");
        if (dueDate != null) {
            if (dueDate >= 0L) {
                values.put("due_date", dueDate);
            }
        }
        final Long startDate = values.getAsLong("utc_start_date");

        if (startDate != null) {
            if (startDate > 0L) {
                final long utc = AppHelpers.toUtcTime(startDate);
                values.put("start_date", utc);
            } else if (startDate == 0L) {
                values.put("start_date", startDate);
            }
        }
    }

    /**
     * Fills sort_bucket_label only when subject is among the values, so updates that omit subject
     * keep the stored label.
     */
    public static void setSortBucketLabel(final ContentValues values) {
        if (values.containsKey("subject")) {
            final String subject = values.getAsString("subject");
            // A null or empty subject gets an empty label instead of going through the indexer.
            if (TextUtils.isEmpty(subject)) {
                values.put("sort_bucket_label", "");
            } else {
                final LocaleIndexer indexer;
                // The shared LocaleIndexer.current is created lazily under the class lock, so
                // concurrent callers build at most one and all read the same instance.
                synchronized (LocaleIndexer.class) {
                    if (LocaleIndexer.current == null) {
                        LocaleIndexer.current = new LocaleIndexer(null);
                    }
                    indexer = LocaleIndexer.current;
                }
                // The label is the indexer's bucket label for the subject's bucket index.
                final int index = indexer.indexer.bucketIndexOf(subject);
                values.put("sort_bucket_label",
                    indexer.indexer.bucketLabel(index));
            }
        }
    }

    @Override
    public int updateRecords(final Uri uri,
                             final String table,
                             final ContentValues values,
                             final String selection,
                             final String[] selectionArgs) {
        // Body handling runs only when the update carries a body; other updates pass straight to
        // the base class.
        if (values.containsKey("body")) {
            final ContentLimit limit
                = new DefaultBodyLimit(values);

            final int oldDirty;
            // When the caller did not supply dirty flags, they come from the stored rows, so
            // existing bits are kept.
            if (!values.containsKey("dirty")) {
                oldDirty = getDirtyFlags(uri, selection, selectionArgs);
            } else {
                oldDirty = values.getAsInteger("dirty");
            }

            // An over-limit body is dropped to an empty string and bit 4 is ORed into dirty, so an
            // oldDirty of 1 becomes 5.
            if (!limit.isWithinLimit()) {
                values.put("dirty", oldDirty | 4);
                values.put("body", "");
            } else if (AppHelpers.hasFlag(oldDirty, 4)) {
                values.put("dirty",
                    1 | AppHelpers.clearBits(oldDirty, 4) | 0x10);
            }

            // When syncServerId is missing from the values, fillServerId supplies it from the
            // matching rows before the body is stored.
            final ContentValues cv = values.containsKey("syncServerId")
                ? values : fillServerId(values, table, selection, selectionArgs);

            // Writes the body through SecureTaskBodyStore; a non-null result URI replaces the body
            // text in cv.
            final Uri bodyUri = new SecureTaskBodyStore(
                ServiceLocator.resolve(FileStorage.class), cv)
                .writeBody();

            if (bodyUri != null) {
                cv.put("body", bodyUri.toString());
            }
        }

        // The base update runs whether or not the body branch was taken.
        return super.updateRecords(uri, table, values, selection,
            selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Returns the directory and item MIME types for the task and list_item routes; every other
        // matched route returns null.
        switch (AppHelpers.matchUriOrThrow(uriMatcher, uri)) {
            case TASK:
                return "vnd.android.cursor.dir/vnd.blackberry.gd.task";

            case TASK_ITEM:
                return "vnd.android.cursor.item/vnd.blackberry.gd.task";

            case LIST_ITEM:
                return "vnd.android.cursor.dir/vnd.blackberry.gd.tasks.list";

            case LIST_ITEM_ITEM:
                return "vnd.android.cursor.item/vnd.blackberry.gd.tasks.list";

            default:
                return null;
        }
    }

    @Override
    public int deleteInternal(final Uri uri,
                              final String selection,
                              final String[] selectionArgs) {
        int value = 0;
        // The route picks the table: reminder and mcl delete from their own tables, and every
        // other matched route deletes from Tasks with the caller's selection.
        final int uriType = AppHelpers.matchUriOrThrow(uriMatcher, uri);
        switch (uriType) {
            case TASK_REMINDER:
                // Reminder rows are deleted with delete2 on the transactional database directly,
                // without going through deleteRecords.
                value = getTransactionalDatabase().delete2(TABLE_TASK_NOTIFICATION_STATES,
                    selection, selectionArgs);
                break;

            case MCL:
                value = deleteRecords(uri, TABLE_MCL_SERVERDATA,
                    selection, selectionArgs);
                break;

            default:
                value = deleteRecords(uri, TABLE_TASKS,
                    selection, selectionArgs);
                // Notifications fire only when rows were removed; the list_item URI gets the id
                // parsed from the request URI.
                if (value > 0) {
                    notifyOrDefer(uri);
                    notifyItemChange(ListItemContract.LIST_ITEM_URI,
                        AppHelpers.parseIdFromUri(uri, uriType));
                }
                break;
        }

        return value;
    }

    @Override
    public Uri insertInternal(final Uri uri,
                              final ContentValues values) {
        Uri inserted = null;
        final int uriType = AppHelpers.matchUriOrThrow(uriMatcher, uri);
        // Only the task and mcl routes insert; any other route leaves inserted null, so nothing is
        // written or notified.
        switch (uriType) {
            case TASK:
                // When isInvalidRecurrence reports true, the rrule fields are cleared and the insert
                // still goes ahead.
                if (AppHelpers.isInvalidRecurrence(values)) {
                    AppLog.logVerboseFormat(this, "TaskProvider",
                        "Cannot insert invalid RRULE(%s) or RRULE_START_DATE(%d)",
                        values.getAsString("rrule"),
                        values.getAsLong("rrule_start_date"));
                    AppHelpers.clearRecurrence(values);
                }

                // Normalization runs in this order: recurrence cleanup, tag normalization, date
                // conversion unless the URI is a sync adapter URI, then the sort label from
                // subject.
                tagHandler.normalizeTags(values);
                if (!AppHelpers.isSyncAdapterUri(uri)) {
                    convertUtcDates(values);
                }

                setSortBucketLabel(values);
                inserted = insertRecord(uri, TABLE_TASKS, values);
                break;

            case MCL:
                inserted = insertRecord(uri, TABLE_MCL_SERVERDATA, values);
                break;

            default:
                // do nothing for default
        }

        // Both the request URI and the list_item URI are notified, because list_item queries read
        // the same Tasks table.
        if (inserted != null) {
            notifyOrDefer(uri);
            notifyOrDefer(ListItemContract.LIST_ITEM_URI); // list_items was
            // changed
        }
        return inserted;
    }

    @Override
    public boolean isAvailable() {
        // Runs the base check, then initializes at most once under the instance lock; it returns
        // true even when initialization was skipped.
        AppLog.logErrorMessage(this, "gp-lifecycle", "pimOnCreate");
        super.isAvailable();
        synchronized (this) {
            AppLog.logErrorMessage(this, "gp-lifecycle",
                    "attemptInitialize");

            // Resolves the notifier again if the field initializer got null from the service
            // locator.
            if (databaseInitializedNotifier == null) {
                databaseInitializedNotifier
                    = ServiceLocator.resolve(ListenerRegistry.class);
            }
            final boolean authorized = Application.isAuthorized();
            AppLog.logWarningFormat(this, "TaskProvider",
                "attempt to initialize (inititalized=%b, auth=%b)",
                initialized, authorized);
            final Context context = getContext();
            // Initialization waits until the application is authorized and a Context exists; until
            // then initialized stays false and a later call tries again.
            if (!initialized && authorized && context != null) {
                dbHelper
                    = new DatabaseHelper(context);

                // One ReadOnlyTaskCache over the writable database is shared by the service
                // registry, the TaskViewModel and the TaskDatabaseListener below.
                final ReadOnlyTaskCache taskCache =
                    new ReadOnlyTaskCache(new SqliteDatabaseOperations(
                        ((SQLiteOpenHelper) dbHelper)
                            .getWritableDatabase()));

                // Services go straight into ServiceLocator.registry, and put replaces any earlier
                // entry under the same class key.
                final ConcurrentHashMap services = ServiceLocator.registry;
                services.put(TaskCache.class, taskCache);

                final AttachmentTable attachmentTable =
                    new AttachmentTable(new SqliteDatabaseOperations(
                        dbHelper.getWritableDatabase()));
                services.put(
                    AttachmentTable.class, attachmentTable
                );
                services.put(
                    FlaggedDetailsLoader.class,
                    new FlaggedDetailsLoader(
                        new SqliteDatabaseOperations(
                            dbHelper.getWritableDatabase()))
                );
                // The attachment downloader resolved from the locator is pointed at the same
                // AttachmentTable registered above.
                ServiceLocator.resolve(AttachmentDownloader.class)
                    .setRepository(attachmentTable);
                services.put(
                    TaskViewModel.class,
                    new TaskViewModel(taskCache, attachmentTable)
                );
                bodyHandler = new TaskBodySearchTable(dbHelper);

                // TagManager gets the Tasks table, the tags and deleted column names, and TAG_URI.
                tagHandler = new TagManager(this,
                    dbHelper,
                    TABLE_TASKS,
                    "tags",
                    "deleted",
                    TagContract.TAG_URI);

                final app.database2.DatabaseHelper helper =
                    (DatabaseHelper) dbHelper;

                ((TaskDatabaseHelper) helper.helper).changeTracker = bodyHandler;
                // The body handler is created before it becomes the change tracker and joins
                // syncListeners, which createListeners hands to the base class.
                syncListeners.listeners.add(bodyHandler);
                syncListeners.listeners.add(tagHandler);
                syncListeners.listeners.add(
                    new TaskDatabaseListener(taskCache));

                // The reminder manager is built and initialized before initialized is set, because
                // createListeners registers it as a receiver.
                reminderManager
                    = new TaskReminderManager(context, this);
                reminderManager.initialize();
                initialized = true;

                // Notify listeners that the db is initialized
                final ListenerRegistry notifier = databaseInitializedNotifier;
                // Each registered listener is told the database is ready; a null notifier is only
                // logged.
                if (notifier != null) {
                    for (ListenerRegistry.ChangeListener listener
                            : notifier.listeners) {
                        listener.onChanged();
                    }
                } else {
                    AppLog.logInfoMessage(this, "TaskProvider",
                        "databaseInitializedNotifier is null!");
                }
            }
        }
        return true;
    }

    @Override
    public Cursor queryInternal(final Uri uri,
                                final String[] projection,
                                final String selection,
                                final String[] selectionArgs,
                                final String sortOrder) {
        // Rejects projections outside TASK_PROJECTION before any rewriting.
        checkProjection(projection, TASK_PROJECTION);

        final QueryParams params = new QueryParams();
        params.table = TABLE_TASKS;
        params.selection = selection;
        params.selectionArgs = selectionArgs;
        int type = AppHelpers.matchUriOrThrow(uriMatcher, uri);
        params.type = type;

        //Adding continuous sort order values to SELECT array
        TaskSectionHelper tasksSections = new TaskSectionHelper(getContext());
        // When sortOrder names a task section, the columns of the section's comparators are
        // combined into the projection and the section title becomes the SQL sort order. For
        // example, a projection of subject with comparators on columns a and b yields one array
        // holding subject, a and b.
        if (tasksSections.sections.containsKey(sortOrder)) {
            String sortTitle =
                tasksSections.sections.get(sortOrder) != null
                    ? tasksSections.sections.get(sortOrder).title
                    : null;
            MultiColumnComparator sortCriteria =
                tasksSections.sections.get(sortOrder) != null
                    ? tasksSections.sections.get(sortOrder).sortOrder
                    : null;
            String[] continuousSortCriteria =
                new String[sortCriteria.comparators.length];
            for (int f = 0; f < sortCriteria.comparators.length; f++) {
                continuousSortCriteria[f] = sortCriteria.comparators[f].columnName;
            }
            params.projection = ArrayUtils.combine(projection,
                continuousSortCriteria);
            params.sortOrder = sortTitle;
        } else {
            // Otherwise the projection and the sort order pass through unchanged.
            params.projection = projection;
            params.sortOrder = sortOrder;
        }

        switch (type) {
            // List rows remap generic item names through TASK_PROJECTION_MAP, then through
            // SORT_PROJECTION_MAP, and join the body search table.
            case LIST_ITEM:
                params.projection = AppHelpers.remapNames((params.projection), TASK_PROJECTION_MAP);
                params.projection = AppHelpers.remapNames(params.projection, TaskProvider.SORT_PROJECTION_MAP);
                bodyHandler.addJoin(params);
                break;

            case LIST_ITEM_ITEM:
                params.projection = AppHelpers.remapNames((params.projection), TASK_PROJECTION_MAP);
                params.projection = AppHelpers.remapNames(params.projection, TaskProvider.SORT_PROJECTION_MAP);
                // byIdSelection combines the id from the URI with the caller's selection.
                params.selection = GDPIMContentProviderBase.byIdSelection(String.valueOf(AppHelpers.parseIdFromUri(uri, params.type)), params.selection);
                bodyHandler.addJoin(params);
                break;

            case TASK_FILTERED:
                // Filter queries use the snippet map and let the body search table apply the
                // filter from the URI.
                params.projection = AppHelpers.remapNames((params.projection), TASK_LIST_PROJECTION_MAP);
                params.projection = AppHelpers.remapNames(params.projection, TaskProvider.SORT_PROJECTION_MAP);
                bodyHandler.applyQueryParams(uri, params);
                break;

            case TASK_ITEM:
                params.projection = AppHelpers.remapNames(params.projection, TaskProvider.SORT_PROJECTION_MAP);
                params.selection = GDPIMContentProviderBase.byIdSelection(String.valueOf(AppHelpers.parseIdFromUri(uri, params.type)), params.selection);
                bodyHandler.addJoin(params);
                break;

            case TASK_REMINDER:
                // Reminder and mcl queries only switch table; their projections are not remapped.
                params.table = TABLE_TASK_NOTIFICATION_STATES;
                break;

            case MCL:
                params.table = TABLE_MCL_SERVERDATA;
                break;

            case TASK:
                params.projection = AppHelpers.remapNames(params.projection,
                    TaskProvider.SORT_PROJECTION_MAP);
                bodyHandler.addJoin(params);
                break;

            case TAG:
                TagManager.prepareTagsQuery(params);
                break;

            default:
                // Unhandled route codes yield a null cursor.
                return null;
        }

        return queryWithParams(uri, params);
    }

    @Override
    public void onInitialize() {
    }

    @Override
    public void releaseResources() {
        // Undoes the receiver registration made in createListeners, then closes and clears the
        // database helper.
        reminderManager.context.unregisterReceiver(reminderManager);
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = null;
    }

    @Override
    public int updateInternal(final Uri uri,
                              final ContentValues values,
                              final String selection,
                              final String[] selectionArgs) {

        final int type = AppHelpers.matchUriOrThrow(uriMatcher, uri);
        // The id is parsed up front and reused for the list_item notification on every route.
        final long id = AppHelpers.parseIdFromUri(uri, type);

        // A supplied body without a body type is treated as plain text.
        if (values != null && values.containsKey("body")) {
            if (!values.containsKey("body_type")) {
                // A supplied body without a body_type is marked as type 1.
                values.put("body_type", 1);
            }
        }

        int rows = 0;
        switch (type) {
            case TASK:
            case TASK_ITEM:
                // Task and task/# updates get the same normalization as inserts; for task/# the id
                // is folded into the selection.
                if (AppHelpers.isInvalidRecurrence(values)) {
                    AppLog.logVerboseFormat(this, "TaskProvider",
                        "Cannot update invalid RRULE(%s) or RRULE_START_DATE(%d)",
                        values.getAsString("rrule"),
                        values.getAsLong("rrule_start_date"));
                    AppHelpers.clearRecurrence(values);
                }

                tagHandler.normalizeTags(values);

                if (!AppHelpers.isSyncAdapterUri(uri)) {
                    convertUtcDates(values);
                }

                setSortBucketLabel(values);
                rows = updateRecords(uri, TABLE_TASKS, values,
                    type == TASK_ITEM
                        ? GDPIMContentProviderBase.byIdSelection(
                        String.valueOf(id), selection) : selection,
                    selectionArgs);
                break;

            case MCL:
                rows = updateRecords(uri, TABLE_MCL_SERVERDATA,
                    values, selection, selectionArgs);
                break;

            default:
                // not supported
        }

        // Notifies the request URI and the list_item row for the parsed id only when rows changed.
        if (rows > 0) {
            notifyOrDefer(uri);
            notifyItemChange(ListItemContract.LIST_ITEM_URI, id);
        }

        return rows;
    }

    /**
     * Registers each path of the task authority with its route code; # matches a numeric segment
     * and * matches any single segment, so list_item/filter/abc routes to TASK_FILTERED.
     */
    @Override
    public void initUriMatcher(final UriMatcher matcher) {
        // Routes are registered on the provider's shared matcher.
        uriMatcher.addURI(
            "com.garrobex.gd.task.provider", "task", TASK);
        uriMatcher.addURI(
            "com.garrobex.gd.task.provider", "task/#",
            TASK_ITEM);
        uriMatcher.addURI(
            "com.garrobex.gd.task.provider", "list_item",
            LIST_ITEM);
        uriMatcher.addURI(
            "com.garrobex.gd.task.provider", "list_item/#",
            LIST_ITEM_ITEM);
        uriMatcher.addURI("com.garrobex.gd.task.provider",
            "list_item/filter/*", TASK_FILTERED);
        uriMatcher.addURI(
            "com.garrobex.gd.task.provider", "tag", TAG);
        uriMatcher.addURI(
            "com.garrobex.gd.task.provider", "reminder",
            TASK_REMINDER);
        uriMatcher.addURI("com.garrobex.gd.task.provider",
            "mcl", MCL);
    }


    @Override
    public List<DatabaseOperations> createListeners() {
        // Returns syncListeners followed by the reminder manager, after registering the manager as
        // a broadcast receiver for each action in firedActions; reminderManager must already be
        // set by isAvailable.
        List<DatabaseOperations> dbLis = new LinkedList<>();
        dbLis.add(syncListeners);
        final TaskReminderManager manager = this.reminderManager;
        final IntentFilter filter = new IntentFilter();
        for (String action : TaskReminderManager.firedActions) {
            filter.addAction(action);
        }
        manager.context.registerReceiver(manager, filter);
        dbLis.add(this.reminderManager);
        return dbLis;
    }

    @Override
    public Uri insertRecord(Uri uri, String table,
                            ContentValues values) {
        // Uses the same body limit as updateRecords, but dirty defaults to 0 here, so an
        // over-limit body on a new row sets dirty to 4.
        if (values.containsKey("body")) {
            final ContentLimit limit = new DefaultBodyLimit(values);
            if (!limit.isWithinLimit()) {
                int oldDirty = values.containsKey("dirty") ?
                    values.getAsInteger("dirty") : 0;
                values.put("dirty", oldDirty | 4);
                values.put("body", "");
            }

            // Writes the body to the store and, when a URI comes back, stores that URI in body
            // before the base insert.
            final Uri bodyUri = new SecureTaskBodyStore(
                ServiceLocator.resolve(FileStorage.class), values)
                .writeBody();

            if (bodyUri != null) {
                values.put("body", bodyUri.toString());
            }
        }

        return super.insertRecord(uri, table, values);
    }
}
