package app.flagged.batch;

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
import app.task.cache.flagged.FlaggedEmailIds;
import app.task.cache.flagged.FlaggedEmailQuery;

import com.garrobex.sync.FlaggedSyncStateEntry;
import com.garrobex.sync.SyncStateEntry;

import j.a.a.a.c.l_2;
import j.a.a.a.c.r.h0.f_2;
import j.a.a.a.c.r.i0.g_2;
import j.a.a.a.e.a.n0;
import j.a.a.a.e.a.r;
import j.a.a.a.e.a.v;
import j.a.a.a.e.b.j_2;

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
    public final String folderSourceId;
    public final FlaggedSyncStateStore syncStateStore;
    public final l_2 flaggedPropertySet;
    public SyncStateEntry syncStateEntry;
    public final SyncConfig syncConfig;
    public final TaskCache tasksRepository;

    /**
     * folderId.g becomes folderSourceId, which is also returned as both the sync state and the
     * source name.
     */
    public FlaggedEmailSyncTask(v folderId,
                                final EwsConnection<?> ewsConnection,
                                final SyncStateEntry syncStateEntry,
                                final SyncConfig syncConfig,
                                final TaskCache tasksRepository) {

        this.ewsConnection = ewsConnection;
        this.syncStateEntry = syncStateEntry;
        this.syncConfig = syncConfig;
        this.tasksRepository = tasksRepository;

        String uniqueId = folderId.g;

        this.folderSourceId = uniqueId;
        this.itemsAdapter = new ExistingItemFilter(syncConfig.itemsContentProviderAdapter);
        // Requests flag status only. getTaskEmailRefs uses it to check whether locally stored
        // emails are still flagged.
        this.flaggedPropertySet = new l_2(j.a.a.a.c.n.d.a.IdOnly,
                FlaggedSyncProperties.flagStatusDefinition);
        this.syncStateStore = ServiceLocator.get(FlaggedSyncStateStore.class);
    }

    /**
     * Fetches changes in exchange's mailbox
     */
    @Override
    public ServerChanges fetchChanges() throws j.a.a.a.c.o.c.a.c {

        AppLog.logErrorMessage(this, "items-sync", "Downloading changes of flagged emails");

        try {
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());

            // Calendar.getTimeInMillis is epoch millis in UTC whatever the time zone.
            // getFlaggedItems parses the folder sync state in this same decimal-millis form.
            String timeOfCurrentSync = String.valueOf(calendar.getTimeInMillis());

            AppLog.logErrorMessage(this, "items-sync", "Time of current sync: " + timeOfCurrentSync);

            List<f_2> serverItems = getFlaggedItems();
            List<f_2> toBeLoadedProperties = new ArrayList<>();

            itemsAdapter.splitExisting(serverItems, toBeLoadedProperties);

            List<n0> taskEmailsRefs = getTaskEmailRefs();

            // The two lists are counted after splitExisting has run, and stale local references
            // count as changes too.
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
        // Always false. A missing sync key is handled in getFlaggedItems by falling back to the
        // last two weeks.
        return false;
    }

    /**
     * Returns the extended-range results first, then emails matched after the start date by the
     * flag-status filter and the "IPM.Note" item class. Nothing is de-duplicated between the two
     * lists.
     */
    public final List<f_2> getFlaggedItems() throws ServiceException {

        String syncState = syncStateEntry.getFolderSyncState(folderSourceId);

        long startDateInMillis;

        if (org.apache.commons.lang3.StringUtils.isNotEmpty(syncState != null ? syncState : "" )) {

            String syncKey = syncStateEntry.getFolderSyncState(folderSourceId);
            // The sync state must be decimal epoch millis; any other text throws
            // NumberFormatException.
            long syncedTimestamp = Long.parseLong(syncKey != null ? syncKey : "");

            startDateInMillis = new Instant(syncedTimestamp).getMillis();

        } else {
            AppLog.logWarningMessage(this, "items-sync", "Empty sync key");
            startDateInMillis = getTwoWeeksAgo();
        }

        j.a.a.a.f.j.a.f_2 filterItems =
                new j.a.a.a.f.j.a.f_2(g_2.T, new Date(startDateInMillis));
        j.a.a.a.f.j.a.c flaggedFilter =
                new j.a.a.a.f.j.a.c(FlaggedSyncProperties.flagStatusDefinition);
        j.a.a.a.f.j.a.a_2 emailsFilter =
                new j.a.a.a.f.j.a.a_2(g_2.o, "IPM.Note");

        j.a.a.a.c.n.e.e_2 logicalOp = j.a.a.a.c.n.e.e_2.And;

        j.a.a.a.f.j.a.m loadFlaggedEmails = new j.a.a.a.f.j.a.m(logicalOp, filterItems, flaggedFilter, emailsFilter);

        List<f_2> totalResult = new ArrayList<>();
        // Kept per syncConfig.domain, with the dates stored as decimal epoch millis strings.
        FlaggedSyncStateEntry flaggedSyncState = syncStateStore.get(syncConfig.domain);

        List<f_2> extendedResult = Collections.emptyList();

        if (flaggedSyncState != null) {

            // Equal dates, as written by the branch below when the entry is created, mean there is
            // no extra range to query.
            boolean equal = Objects.equals(flaggedSyncState.getNewDate(), flaggedSyncState.getOldDate());

            if (!equal) {

                AppLog.logErrorMessage(this, "items-sync", "extendedFlaggedEmailsSync requested");

                String olderDate = flaggedSyncState.getOldDate();
                String newerDate = flaggedSyncState.getNewDate();

                AppLog.logErrorMessage(this, "items-sync", "filterForFlaggedEmailsBetweenDates");

                // Matches emails after newDate and before oldDate, combined with the same flag and
                // item-class tests as the regular query.
                j.a.a.a.f.j.a.f_2 newerThan = new j.a.a.a.f.j.a.f_2(g_2.T, new Date(Long.parseLong(newerDate)));
                j.a.a.a.f.j.a.h_2 olderThan = new j.a.a.a.f.j.a.h_2(g_2.T, new Date(Long.parseLong(olderDate)));
                j.a.a.a.f.j.a.c hasFlag = new j.a.a.a.f.j.a.c(FlaggedSyncProperties.flagStatusDefinition);
                j.a.a.a.f.j.a.a_2 isFlaggedEmail = new j.a.a.a.f.j.a.a_2(g_2.o, "IPM.Note");

                j.a.a.a.f.j.a.m extendedFilter = new j.a.a.a.f.j.a.m(
                                j.a.a.a.c.n.e.e_2.And,
                                newerThan,
                                olderThan,
                                hasFlag,
                                isFlaggedEmail
                        );

                extendedResult = ewsConnection.findItems(extendedFilter, l_2.g, new v(folderSourceId));

                AppLog.logErrorMessage(this, "items-sync", "Found " + extendedResult.size() + " flagged emails");
            }
        } else {

            // No entry exists yet. It is seeded from the oldest locally flagged email, but never
            // later than two weeks ago.
            AppLog.logErrorMessage(this, "items-sync", "initExtendedEntry()");

            // Long.MAX_VALUE is the default. It survives only when there is no cursor, no rows or
            // a RemoteException, and is then replaced with two weeks ago below.
            long epochTime = 9223372036854775807L;

            ItemSyncer<?> adapter = syncConfig.itemsContentProviderAdapter;

            String[] projection = new String[]{"last_modified_date"};

            String selection = "is_flagged=1";

            Cursor cursor;

            try {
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
                // Logged only. The default date then applies.
                AppLog.logInfoTagged("items-sync", "RemoteException", ex);
            }

            // The result is the earlier of the two dates. For example, an oldest flag 30 days old
            // is kept, and one 3 days old becomes 14 days ago.
            if (epochTime >= getTwoWeeksAgo()) {
                epochTime = getTwoWeeksAgo();
            }

            String date = String.valueOf(epochTime);

            // Old and new dates are equal, so later calls skip the extended query until the entry
            // changes.
            FlaggedSyncStateEntry flaggedSyncStateEntry = new FlaggedSyncStateEntry(date, date);

            syncStateStore.insert(syncConfig.domain, flaggedSyncStateEntry);
        }

        totalResult.addAll(extendedResult);

        List<f_2> list = ewsConnection.findItems(loadFlaggedEmails, l_2.g, new v(folderSourceId));

        totalResult.addAll(list);

        return totalResult;
    }

    /**
     * Returns the server ids of locally stored flagged emails that the server reports as missing,
     * returns with an empty property list, or reports with flag status 0. Returns empty when no
     * local id passes the filter.
     */
    public final List<n0> getTaskEmailRefs() {

        Iterable<FlaggedEmailIds> localFlaggedEmailsIds =
                tasksRepository.query(new FlaggedEmailQuery(), new FlaggedEmailIds.EntityMapper());

        List<FlaggedEmailIds> availableIds = new ArrayList<>();

        Iterator<FlaggedEmailIds> iterator = localFlaggedEmailsIds.iterator();
        while (iterator.hasNext()) {
            FlaggedEmailIds it = iterator.next();
            String serverId = it != null ? it.serverId : null;
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(serverId)) {
                availableIds.add(it);
            }
        }

        List<n0> localEmailServerIds =
                new ArrayList<>(availableIds.size());

        Iterator<FlaggedEmailIds> availableIterator = availableIds.iterator();
        while (availableIterator.hasNext()) {
            FlaggedEmailIds it = availableIterator.next();
            String serverId = it.serverId;
            localEmailServerIds.add(new n0(serverId));
        }
        ArrayList<n0> localEmailServerIdList = (ArrayList) localEmailServerIds;

        List<n0> staleRefs;

        // Skips the server round trip when there are no ids to check.
        if (!localEmailServerIdList.isEmpty()) {
            j.a.a.a.c.q.n foundItems;
            try {
                j.a.a.a.c.f_2 service = ewsConnection.session.service;
                j.a.a.a.c.c.n(localEmailServerIds.iterator(), "itemIds");
                j.a.a.a.c.c.l(flaggedPropertySet, "propertySet");
                j.a.a.a.c.p.o request =
                        new j.a.a.a.c.p.o(service, j.a.a.a.c.n.f.u.a.ReturnErrors);
                request.d.a(localEmailServerIds);
                request.c_3 = flaggedPropertySet;
                foundItems = request.p();
            } catch (Exception ex) {
                TraceLog.error("EwsConnection", "Exception", ex);
                ewsConnection.handleException(ex);
                // handleException always throws
                throw null;
            }
            List<IndexedValue> notFoundItems = new ArrayList<>();

            Iterator responseIterator = kotlin.collections.CollectionsKt.withIndex(foundItems).iterator();
            while (true) {
                Iterator foundItemIterator = responseIterator;
                if (!foundItemIterator.hasNext()) {
                    break;
                }
                Object element = foundItemIterator.next();
                IndexedValue foundItem = (IndexedValue) element;
                j.a.a.a.c.n.f.p itemRefResult = ((j.a.a.a.c.q.i_2) foundItem.getValue()).a_4;
                boolean itemCouldBeRemoveFromServer;
                if (itemRefResult == j.a.a.a.c.n.f.p.Error
                        && ((j.a.a.a.c.q.i_2) foundItem.getValue()).b_4 == j.a.a.a.c.n.a.e.a.ErrorItemNotFound) {
                    itemCouldBeRemoveFromServer = true;
                } else {
                    f_2 foundEmail = ((j.a.a.a.c.q.i_2) foundItem.getValue()).f;
                    j.a.a.a.e.a.h_2 extendedProperties = foundEmail != null ? foundEmail.x() : null;
                    List<r> propertyList = extendedProperties != null ? extendedProperties.f : null;
                    // && binds before ||. A null property list fails both tests, so that email is
                    // kept.
                    itemCouldBeRemoveFromServer =
                            propertyList != null && propertyList.isEmpty()
                                    || itemNotFlagged(propertyList);
                }
                if (itemCouldBeRemoveFromServer) {
                    notFoundItems.add(foundItem);
                }
            }
            List<IndexedValue> staleIds = notFoundItems;

            List<n0> existingEmails = localEmailServerIds;
            List<n0> localEmails =
                    new ArrayList<>(staleIds.size());
            Iterator<IndexedValue> staleIterator = staleIds.iterator();
            while (staleIterator.hasNext()) {
                IndexedValue it = staleIterator.next();
                IndexedValue indexedRef = it;
                // getIndex() is used as a position in localEmailServerIds, so responses must come back in
                // request order.
                n0 emailId = existingEmails.get(indexedRef.getIndex());
                String uid = emailId.g;
                n0 email = new n0(uid);
                localEmails.add(email);
            }
            List<n0> serverIdsToClean = localEmails;

            staleRefs = serverIdsToClean;
        } else {
            staleRefs = Collections.emptyList();
        }
        return staleRefs;
    }

    /**
     * Returns true when the property with tag 4240 is present with the value 0.
     */
    private boolean itemNotFlagged(List<r> propertyList) {

        if (propertyList != null && !propertyList.isEmpty()) {

            List<r> properties = propertyList;
            boolean propHasFlagStatusNoneOrCompleted;
            if (properties.isEmpty()) {
                propHasFlagStatusNoneOrCompleted = false;
            } else {

                propHasFlagStatusNoneOrCompleted = false;

                for (Object element : properties) {

                    j_2 propertyDefinition;
                    Integer idOfProperty;
                    r it = (r) element;

                    propertyDefinition = it.f;

                    idOfProperty = propertyDefinition.c_3;

                    // Objects.equals boxes 0 to Integer, so a value held as Long or another type
                    // never matches.
                    if (idOfProperty != null && idOfProperty == 4240 && Objects.equals(it.g, 0)){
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

        // Fourteen standard days is 1,209,600,000 ms before the current wall-clock time,
        // recomputed on every call.
        Instant instant = new Instant().minus(Duration.standardDays(14));

        return instant.getMillis();
    }
}
