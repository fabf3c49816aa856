/*
 * Gathers the server side of one flagged-email sync pass for a single Exchange folder.
 * fetchChanges records the current time in epoch milliseconds, then getFlaggedItems searches the
 * folder for flagged mail items modified since the stored folder timestamp, or the last two weeks.
 * It also searches a second date window, kept per domain in FlaggedSyncStateStore, whenever that
 * window's two dates differ. The found items are divided between two lists by ExistingItemFilter.
 * getTaskEmailRefs binds the server ids of locally cached flagged emails to find those gone from
 * the server or no longer flagged. All three lists travel together in a ServerChanges.ChangesData,
 * and a ServiceException becomes a ChangesError instead.
 */
package app.flagged.batch;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.error.ServiceError;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.search.LogicalOperator;
import microsoft.exchange.webservices.data.core.enumeration.service.ServiceResult;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.response.GetItemResponse;
import microsoft.exchange.webservices.data.core.response.ServiceResponseCollection;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.property.complex.ComplexPropertyCollection;
import microsoft.exchange.webservices.data.property.complex.ExtendedProperty;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;
import android.database.Cursor;
import android.os.RemoteException;

import network.logging.TraceLog;
import app.exchange.service.EwsConnection;
import app.exchange.service.ServiceException;
import ews.sync.SyncConfig;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import store.keyvalue.FlaggedSyncStateStore;
import app.notes.list.AppHelpers;
import app.sync4.ItemSyncer;
import app.task.cache.TaskCache;
import app.task.cache.flagged.FlaggedEmailId;
import app.task.cache.flagged.FlaggedEmailQuery;

import com.garrobex.sync.FlaggedSyncStateEntry;
import com.garrobex.sync.SyncStateEntry;


import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.collections.IndexingIterator;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import kotlin.collections.IndexedValue;

import org.joda.time.Duration;
import org.joda.time.Instant;

/**
 * Implementation of the {@link ServerChangesSource} for flagged emails folder.
 */
public final class FlaggedEmailSyncTask implements ServerChangesSource {

    /* params */
    public final ExistingItemFilter itemsAdapter;
    public final EwsConnection<?> ewsConnection;
    public final FolderId folderId;
    public final String folderSourceId;
    public final FlaggedSyncStateStore syncStateStore;
    public final PropertySet flaggedPropertySet;
    public SyncStateEntry syncStateEntry;
    public final SyncConfig syncConfig;
    public final TaskCache tasksRepository;

    /**
     * folderId.getUniqueId() becomes folderSourceId, which is also returned as both the sync state and the
     * source name.
     */
    public FlaggedEmailSyncTask(FolderId folderId,
                                final EwsConnection<?> ewsConnection,
                                final SyncStateEntry syncStateEntry,
                                final SyncConfig syncConfig,
                                final TaskCache tasksRepository) {

        this.ewsConnection = ewsConnection;
        this.syncStateEntry = syncStateEntry;
        this.syncConfig = syncConfig;
        this.tasksRepository = tasksRepository;

        this.folderId = folderId;
        String uniqueId = folderId.getUniqueId();

        this.folderSourceId = uniqueId;
        // Wraps the same ItemSyncer whose content provider getFlaggedItems queries for locally
        // flagged rows.
        this.itemsAdapter = new ExistingItemFilter(syncConfig.itemsContentProviderAdapter);
        // Only the item id and the flag status property are requested when getTaskEmailRefs binds
        // local ids, and that is all its staleness check reads.
        this.flaggedPropertySet = new PropertySet(BasePropertySet.IdOnly,
                FlaggedSyncProperties.flagStatusDefinition);
        // Entries in this store are keyed by syncConfig.domain in getFlaggedItems, so each domain
        // has its own extended date window.
        this.syncStateStore = ServiceLocator.get(FlaggedSyncStateStore.class);
    }

    /**
     * Fetches changes in exchange's mailbox
     */
    @Override
    public ServerChanges fetchChanges() throws ServiceLocalException {

        AppLog.logErrorMessage(this, "items-sync", "Downloading changes of flagged emails");

        try {
            // The value is epoch milliseconds whatever the default time zone is, the same form
            // getFlaggedItems parses from the folder sync state with Long.parseLong. It is taken
            // before any server query runs.
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

            String timeOfCurrentSync = String.valueOf(calendar.getTimeInMillis());

            AppLog.logErrorMessage(this, "items-sync", "Time of current sync: " + timeOfCurrentSync);

            List<Item> serverItems = getFlaggedItems();
            List<Item> toBeLoadedProperties = new ArrayList<>();

            // Both lists go to splitExisting, which may change their contents, so sizes are read
            // only after it returns.
            itemsAdapter.splitExisting(serverItems, toBeLoadedProperties);

            List<ItemId> taskEmailsRefs = getTaskEmailRefs();

            // The total adds found items and stale references: for example 5 and 2 items after the
            // split plus 3 stale references gives 10.
            int allServerItems = serverItems.size() + toBeLoadedProperties.size() + taskEmailsRefs.size();

            AppLog.logWarning("items-sync", "Received " + allServerItems + " server changes");

            return new ServerChanges.ChangesData(
                    false,
                    allServerItems,
                    timeOfCurrentSync,
                    serverItems,
                    toBeLoadedProperties,
                    taskEmailsRefs);
        } catch (ServiceException ex) {
            // Only ServiceException is mapped here. A ServiceLocalException from getTaskEmailRefs,
            // or a NumberFormatException from a non-numeric sync state, propagates to the caller.
            ConnectionError error = AppHelpers.toConnectionError(ex);
            AppLog.logVerbose("items-sync", "Error during flagged emails sync (" + error.message + ")");
            return new ServerChanges.ChangesError(error);
        }
    }

    @Override
    public String getSyncState() {
        return folderSourceId;
    }

    @Override
    public String getSourceName() {
        return folderSourceId;
    }

    @Override
    public boolean isInitialSync() {
        // Reported false even when no folder sync state is stored; getFlaggedItems covers that
        // case by starting from two weeks ago.
        return false;
    }

    public final List<Item> getFlaggedItems() throws ServiceException {

        String syncState = syncStateEntry.getFolderSyncState(folderSourceId);

        long startDateInMillis;

        // The folder sync state must be epoch milliseconds as text. A null or empty value falls
        // back to two weeks ago, and any other non-numeric text makes Long.parseLong throw.
        if (StringUtils.isNotEmpty(syncState != null ? syncState : "" )) {

            String syncKey = syncStateEntry.getFolderSyncState(folderSourceId);
            long syncedTimestamp = Long.parseLong(syncKey != null ? syncKey : "");

            startDateInMillis = new Instant(syncedTimestamp).getMillis();

        } else {
            AppLog.logWarningMessage(this, "items-sync", "Empty sync key");
            startDateInMillis = getTwoWeeksAgo();
        }

        SearchFilter.IsGreaterThanOrEqualTo filterItems =
                new SearchFilter.IsGreaterThanOrEqualTo(ItemSchema.LastModifiedTime, new Date(startDateInMillis));
        SearchFilter.Exists flaggedFilter =
                new SearchFilter.Exists(FlaggedSyncProperties.flagStatusDefinition);
        SearchFilter.ContainsSubstring emailsFilter =
                new SearchFilter.ContainsSubstring(ItemSchema.ItemClass, "IPM.Note");

        LogicalOperator logicalOp = LogicalOperator.And;

        // The main search combines three conditions with And: the item was modified at or after
        // the start time, it carries the flag status property, and its item class contains
        // IPM.Note.
        SearchFilter.SearchFilterCollection loadFlaggedEmails = new SearchFilter.SearchFilterCollection(logicalOp, filterItems, flaggedFilter, emailsFilter);

        List<Item> totalResult = new ArrayList<>();
        // A null result means this domain has no entry yet; one is created below, and no extended
        // search runs in that pass.
        FlaggedSyncStateEntry flaggedSyncState = syncStateStore.get(syncConfig.domain);

        List<Item> extendedResult = Collections.emptyList();

        if (flaggedSyncState != null) {

            // Objects.equals also treats two null dates as equal, so no extended search runs then
            // either.
            boolean equal = Objects.equals(flaggedSyncState.getNewDate(), flaggedSyncState.getOldDate());

            if (!equal) {

                AppLog.logErrorMessage(this, "items-sync", "extendedFlaggedEmailsSync requested");

                String olderDate = flaggedSyncState.getOldDate();
                String newerDate = flaggedSyncState.getNewDate();

                AppLog.logErrorMessage(this, "items-sync", "filterForFlaggedEmailsBetweenDates");

                // The lower bound comes from getNewDate and the upper from getOldDate. For
                // example, newDate 1000 and oldDate 5000 match items modified from 1000 to 5000 ms
                // inclusive.
                SearchFilter.IsGreaterThanOrEqualTo newerThan = new SearchFilter.IsGreaterThanOrEqualTo(ItemSchema.LastModifiedTime, new Date(Long.parseLong(newerDate)));
                SearchFilter.IsLessThanOrEqualTo olderThan = new SearchFilter.IsLessThanOrEqualTo(ItemSchema.LastModifiedTime, new Date(Long.parseLong(olderDate)));
                SearchFilter.Exists hasFlag = new SearchFilter.Exists(FlaggedSyncProperties.flagStatusDefinition);
                SearchFilter.ContainsSubstring isFlaggedEmail = new SearchFilter.ContainsSubstring(ItemSchema.ItemClass, "IPM.Note");

                SearchFilter.SearchFilterCollection extendedFilter = new SearchFilter.SearchFilterCollection(
                                LogicalOperator.And,
                                newerThan,
                                olderThan,
                                hasFlag,
                                isFlaggedEmail
                        );

                extendedResult = ewsConnection.findItems(extendedFilter, PropertySet.IdOnly, folderId);

                AppLog.logErrorMessage(this, "items-sync", "Found " + extendedResult.size() + " flagged emails");
            }
        } else {

            AppLog.logErrorMessage(this, "items-sync", "initExtendedEntry()");

            // Long.MAX_VALUE stays if the query throws, returns no cursor or finds no rows, and
            // the clamp below then turns it into the time two weeks ago.
            long epochTime = 9223372036854775807L;

            ItemSyncer<?> adapter = syncConfig.itemsContentProviderAdapter;

            String[] projection = new String[]{"last_modified_date"};

            String selection = "is_flagged=1";

            Cursor cursor;

            try {
                // Sorting ascending by last_modified_date puts the smallest timestamp first. The
                // selection is inline, so no selection arguments are passed.
                cursor = adapter.provider.query(adapter.getAllItemsUri(), projection, selection, null, "last_modified_date");
                if (cursor != null) {

                    try {
                        AppLog.logWarningMessage(adapter, "items-sync", "found flagged emails: " + cursor.getCount());

                        // the oldest flagged email comes first
                        if (cursor.moveToFirst()) {
                            epochTime = cursor.getLong(0);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (RemoteException ex) {
                // A RemoteException is only logged: epochTime keeps Long.MAX_VALUE and the sync
                // goes on.
                AppLog.logInfoTagged("items-sync", "RemoteException", ex);
            }

            // Keeps the earlier of the two times. An oldest flagged row modified 30 days ago stays
            // as it is, while one from 3 days ago, or no row at all, becomes the time 14 days ago.
            if (epochTime >= getTwoWeeksAgo()) {
                epochTime = getTwoWeeksAgo();
            }

            String date = String.valueOf(epochTime);

            // Both dates get the same value, so the next call finds them equal and skips the
            // extended search until the stored dates differ.
            FlaggedSyncStateEntry flaggedSyncStateEntry = new FlaggedSyncStateEntry(date, date);

            syncStateStore.insert(syncConfig.domain, flaggedSyncStateEntry);
        }

        // Extended results come first, then the main search. Nothing is deduplicated, so an item
        // matching both windows appears twice.
        totalResult.addAll(extendedResult);

        List<Item> list = ewsConnection.findItems(loadFlaggedEmails, PropertySet.IdOnly, folderId);

        totalResult.addAll(list);

        return totalResult;
    }

    /**
     * Returns ids of locally cached flagged emails whose server copy is missing or no longer
     * flagged. Cached rows with a null or empty serverId are skipped, and if none remain the
     * method returns an empty list without calling the server.
     */
    public final List<ItemId> getTaskEmailRefs() throws ServiceException, ServiceLocalException {

        Iterable<FlaggedEmailId> localFlaggedEmailsIds =
                tasksRepository.query(new FlaggedEmailQuery(), new FlaggedEmailId.FlaggedEmailIdMapper());

        List<FlaggedEmailId> availableIds = new ArrayList<>();

        Iterator<FlaggedEmailId> iterator = localFlaggedEmailsIds.iterator();
        while (iterator.hasNext()) {
            FlaggedEmailId it = iterator.next();
            String serverId = it != null ? it.serverId : null;
            if (StringUtils.isNotEmpty(serverId)) {
                availableIds.add(it);
            }
        }

        // collectionSizeOrDefault yields the exact size because availableIds is a Collection; the
        // 10 applies only to other iterables.
        List<ItemId> localEmailServerIds =
                new ArrayList<>(CollectionsKt.collectionSizeOrDefault(availableIds, 10));

        Iterator<FlaggedEmailId> availableIterator = availableIds.iterator();
        while (availableIterator.hasNext()) {
            FlaggedEmailId it = availableIterator.next();
            String serverId = it.serverId;
            localEmailServerIds.add(toItemId(serverId));
        }
        // The cast holds because the list was built as an ArrayList just above.
        ArrayList<ItemId> localEmailServerIdList = (ArrayList) localEmailServerIds;

        List<ItemId> staleRefs;

        if (!localEmailServerIdList.isEmpty()) {
            ServiceResponseCollection foundItems;
            try {
                ExchangeService service = ewsConnection.sessionHolder.service;
                // Errors come back per item (ReturnErrors), one response per id in request order.
                foundItems = service.bindToItems(localEmailServerIds, flaggedPropertySet);
            } catch (Exception ex) {
                TraceLog.errorWithThrowable("EwsConnection", "Exception", ex);
                ewsConnection.handleException(ex);
                // handleException always throws
                throw null;
            }
            List<IndexedValue> notFoundItems = new ArrayList<>();

            Iterator responseIterator = new IndexingIterator<>(foundItems.iterator());
            while (true) {
                IndexingIterator foundItemIterator = (IndexingIterator) responseIterator;
                if (!foundItemIterator.hasNext()) {
                    break;
                }
                Object element = foundItemIterator.next();
                IndexedValue foundItem = (IndexedValue) element;
                ServiceResult itemRefResult = ((GetItemResponse) foundItem.getValue()).getResult();
                boolean itemCouldBeRemoveFromServer;
                // An id is stale when the server reports ErrorItemNotFound, when the item's
                // extended properties were loaded but empty, or when itemNotFlagged finds flag
                // status 0. With any other error, if no item or property list comes back,
                // propertyList is null and the id is kept.
                if (itemRefResult == ServiceResult.Error
                        && ((GetItemResponse) foundItem.getValue()).getErrorCode() == ServiceError.ErrorItemNotFound) {
                    itemCouldBeRemoveFromServer = true;
                } else {
                    Item foundEmail = ((GetItemResponse) foundItem.getValue()).getItem();
                    ComplexPropertyCollection extendedProperties = foundEmail != null ? foundEmail.getExtendedProperties() : null;
                    List<ExtendedProperty> propertyList = extendedProperties != null ? extendedProperties.getItems() : null;
                    itemCouldBeRemoveFromServer =
                            propertyList != null && propertyList.isEmpty()
                                    || itemNotFlagged(propertyList);
                }
                if (itemCouldBeRemoveFromServer) {
                    notFoundItems.add(foundItem);
                }
            }
            List<IndexedValue> staleIds = notFoundItems;

            List<ItemId> existingEmails = localEmailServerIds;
            List<ItemId> localEmails =
                    new ArrayList<>(CollectionsKt.collectionSizeOrDefault(staleIds, 10));
            Iterator<IndexedValue> staleIterator = staleIds.iterator();
            while (staleIterator.hasNext()) {
                IndexedValue it = staleIterator.next();
                IndexedValue indexedRef = it;
                // The index is used as a position in localEmailServerIds, so responses must come back in
                // request order.
                ItemId emailId = existingEmails.get(indexedRef.getIndex());
                String uid = emailId.getUniqueId();
                // Each returned id is rebuilt from the unique id alone through toItemId, so it
                // goes through the same failure reporting as the request ids.
                ItemId email = toItemId(uid);
                localEmails.add(email);
            }
            List<ItemId> serverIdsToClean = localEmails;

            staleRefs = serverIdsToClean;
        } else {
            staleRefs = Collections.emptyList();
        }
        return staleRefs;
    }

    /**
     * The library's id constructor declares Exception (for an empty id); it is reported like any
     * other EWS failure.
     */
    private ItemId toItemId(String uniqueId) throws ServiceException {
        try {
            return new ItemId(uniqueId);
        } catch (Exception ex) {
            ewsConnection.handleException(ex);
            return null;
        }
    }

    /**
     * Returns true when the property with tag 4240 is present with the value 0.
     */
    private boolean itemNotFlagged(List<ExtendedProperty> propertyList) {

        if (propertyList != null && !propertyList.isEmpty()) {

            List<ExtendedProperty> properties = propertyList;
            boolean propHasFlagStatusNoneOrCompleted;
            if (properties.isEmpty()) {
                propHasFlagStatusNoneOrCompleted = false;
            } else {

                propHasFlagStatusNoneOrCompleted = false;

                for (Object element : properties) {

                    ExtendedPropertyDefinition propertyDefinition;
                    Integer idOfProperty;
                    ExtendedProperty it = (ExtendedProperty) element;

                    propertyDefinition = it.getPropertyDefinition();

                    idOfProperty = propertyDefinition.getTag();

                    // Objects.equals(value, 0) compares against a boxed Integer, so only an
                    // Integer 0 matches; a Long or String 0 would not. The tag 4240 must match
                    // FlaggedSyncProperties.flagStatusDefinition for the check to see the property
                    // bound by flaggedPropertySet. The loop stops at the first match.
                    if (idOfProperty != null && idOfProperty == 4240 && Objects.equals(it.getValue(), 0)){
                        propHasFlagStatusNoneOrCompleted = true;
                        break;
                    }
                }
            }

            return propHasFlagStatusNoneOrCompleted;
        }
        // no properties loaded for this email: don't remove it
        return false;
    }

    public final long getTwoWeeksAgo() {

        // Duration.standardDays(14) is exactly 14 × 86,400,000 = 1,209,600,000 ms, ignoring
        // daylight-saving shifts. Each call reads the clock again, so two calls return slightly
        // different values.
        Instant instant = new Instant().minus(Duration.standardDays(14));

        return instant.getMillis();
    }
}
