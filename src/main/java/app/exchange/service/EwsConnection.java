package app.exchange.service;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.solmetro.gd.apache.http.impl.client.AbstractHttpClient;

import app.exchange.service.init.ServiceInitTask;
import app.util.StringUtil;
import network.logging.TraceLog;
import j.a.a.a.c.n.d.v;
import j.a.a.a.d.z;
import j.a.a.a.e.a.n0;
import j.a.a.a.e.a.t;
import j.a.a.a.e.a.z0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

/**
 * Wraps the service held by sessionHolder. Except getDefaultFolder and createSearchFolder, the
 * catch blocks pass failures to handleException, which always throws, so their trailing "return
 * null" is never reached.
 */
public class EwsConnection<T extends j.a.a.a.c.r.h0.f_2>
{
    /**
     * These are matched as substrings of the lowercased exception message, so they must stay
     * lowercase.
     */
    public static final String[] unauthorizedCodes = {"(401)", "(403)"};
    public static final String[] timeoutMessages = {"timed out", "timeout"};

    public static final v calendarFolderName = v.Calendar;

    private static final String TAG = "EwsConnection";

    /**
     * Reset at the start of updateItem. It is set only when moveItemIfNeeded moves the item;
     * otherwise it stays null.
     */
    public String newItemId = null;
    public Context context;
    public ItemFactory<T> accountProvider;
    public FolderOperations itemConverter;

    public final ExchangeServiceManager sessionHolder;
    public final ClientInfo callback;

    public static class ConnectionSession extends j.a.a.a.c.f_2
    {
        /**
         * Indicates whether Basic authentication is enabled or not
         */
        public boolean basicAuthEnabled = false;

        /**
         * Instantiates a new connection session.
         *
         * @param requestedServerVersion the requested server version
         */
        public ConnectionSession(ExchangeVersion requestedServerVersion)
        {
            super(requestedServerVersion);
        }

        @Override
        public void close()
        {
            // No HTTP client means there is nothing to shut down.
            AbstractHttpClient httpClient = n;
            if (httpClient != null)
            {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * @param context the android context
     * @param accountProvider the account provider
     */
    public EwsConnection(Context context, ItemFactory<T> accountProvider, FolderOperations itemConverter, ClientInfo callback)
    {
        sessionHolder = new ExchangeServiceManager(context);
        this.accountProvider = accountProvider;
        this.itemConverter = itemConverter;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Closes the current service, creates a new one for the given settings and starts its initialization.
     *
     * @param settings the connection settings
     */
    public void initialize(ServiceSettings settings)
    {
        // The previous service is closed before settings, clientInfo and the new service are
        // replaced.
        sessionHolder.closeService();

        sessionHolder.settings = settings;
        sessionHolder.clientInfo = callback;
        sessionHolder.service = sessionHolder.serviceFactory.create(settings, sessionHolder.serviceOptions, callback);
        new ServiceInitTask(sessionHolder.context, new ServiceReadyCallback(sessionHolder),
                new ServiceErrorCallback(sessionHolder, null)).start();
    }

    /**
     * Returns true only on the first call for the current service. It returns false if there is no
     * service or Basic is already on. The service must be a ConnectionSession, or the cast throws.
     */
    public boolean enableBasicAuth()
    {
        j.a.a.a.c.f_2 service = sessionHolder.service;
        if (service != null)
        {
            ConnectionSession session = (ConnectionSession) service;
            if (!session.basicAuthEnabled)
            {
                session.basicAuthEnabled = true;
                ArrayList schemes = new ArrayList<>(1);
                schemes.add("Basic");
                // This sets Basic as the only preferred scheme in the Apache HttpClient
                // parameters.
                session.o.setAttribute("http.auth.scheme-pref", schemes);
                return true;
            }
        }

        return false;
    }

    public T bindItem(String id)
    {
        return accountProvider.create(id, sessionHolder.service);
    }

    public SyncState updateItem(SyncOperations item) throws ServiceException
    {
        TraceLog.debugTagged(this, TAG, "updateItem");
        newItemId = null;
        // A null item is logged and yields null without throwing.
        if ((item == null))
        {
            TraceLog.error(this, TAG, "null item");
            return null;
        }

        try
        {
            j.a.a.a.c.r.h0.f_2 serviceItem = item.sync(sessionHolder, accountProvider);
            boolean isStickyNote;

            try
            {
                // If reading the item class fails, the item is treated as not a sticky note.
                isStickyNote = "IPM.StickyNote".equals((String) serviceItem.c_3.f(j.a.a.a.c.r.i0.g_2.o));
            }
            catch (j.a.a.a.c.o.c.a.c e)
            {
                TraceLog.errorWithThrowable(TAG, "Cannot check sticky note item class", e);
                isStickyNote = false;
            }

            // Items of type e_2 are moved only when they are sticky notes.
            if (!isStickyNote && serviceItem instanceof j.a.a.a.c.r.h0.e_2)
            {
                TraceLog.debugTagged(this, TAG, "Cannot move item");
            }
            else
            {
                serviceItem = moveItemIfNeeded(item, serviceItem);
            }

            // The item is marked read after any move, so this acts on the rebound item.
            item.setRead(serviceItem, true);
            return itemConverter.prepare(serviceItem, item);
        }
        catch (Exception ex)
        {
            TraceLog.errorWithThrowable(TAG, "Exception", ex);
            handleException(ex);
            return null;
        }
    }

    public final j.a.a.a.c.r.h0.f_2 moveItemIfNeeded(SyncOperations item, j.a.a.a.c.r.h0.f_2 serviceItem) throws Exception
    {
        String newId = item.getDisplayName();
        String oldId = serviceItem.D().g;
        // True exactly when the two ids differ, with null counted as a distinct value. For
        // example, "A"/"A" and null/null do not move; "A"/"B", "A"/null and null/"B" do.
        if ((newId != null && oldId != null && !newId.equals(oldId)) ||
                (newId != null && oldId == null) ||
                (newId == null && oldId != null))
        {
            try
            {
                // A null target falls back to the folder from accountProvider.getPropertySet().
                j.a.a.a.e.a.v id = newId == null ? accountProvider.getPropertySet() : new j.a.a.a.e.a.v(newId);
                j.a.a.a.c.r.h0.f_2 movedItem = sessionHolder.service.g(serviceItem.c(), id);
                // The moved item is bound again with the provider schema, and its new id goes into
                // newItemId.
                serviceItem = j.a.a.a.c.r.h0.f_2.p(sessionHolder.service, movedItem.c(), accountProvider.getSchema());
                newItemId = serviceItem.c().g;
            }
            catch (Exception e)
            {
                TraceLog.errorWithThrowable(TAG, "Error moving item: ", e);
                // Rethrown so that updateItem routes it through handleException.
                throw e;
            }

        }
        return serviceItem;
    }

    public j.a.a.a.c.r.h0.f_2 deleteItem(SyncOperations item) throws ServiceException
    {
        TraceLog.debugTagged(this, TAG, "deleteItem");
        if (item == null)
        {
            TraceLog.error(this, TAG, "null item");
            return null;
        }

        j.a.a.a.c.r.h0.f_2 updatedItem;
        try
        {
            // The item is bound by its server id with property set l_2.g before
            // itemConverter.update is applied.
            updatedItem = j.a.a.a.c.r.h0.f_2.p(sessionHolder.service, new n0(item.getServerId()), j.a.a.a.c.l_2.g);
            updatedItem = itemConverter.update(updatedItem, item);
            return updatedItem;
        }
        catch (Exception ex)
        {
            TraceLog.errorWithThrowable(TAG, "Exception", ex);
            handleException(ex);
            return null;
        }
    }

    public Collection<j.a.a.a.c.r.h0.f_2> loadItemsWithProperties(Collection<j.a.a.a.c.r.h0.f_2> serviceItems,
            j.a.a.a.c.l_2 customPropertySet) throws ServiceException
    {
        TraceLog.debugTagged(this, TAG, "loadItems");
        try
        {
            j.a.a.a.c.f_2 service = sessionHolder.service;
            Objects.requireNonNull(service);
            j.a.a.a.c.c.n(serviceItems.iterator(), "item");
            j.a.a.a.c.c.l(customPropertySet, "propertySet");
            j.a.a.a.c.q.n<j.a.a.a.c.q.m> responses = service.f(serviceItems, customPropertySet,
                    j.a.a.a.c.n.f.u.a.ReturnErrors);
            // Each item must get exactly one response. On a mismatch this ServiceException is
            // caught below and wrapped again by handleException.
            if (responses.a() != serviceItems.size())
            {
                TraceLog.warn(this, TAG,
                        TraceLog.format("Loaded properties for %s items, expected to load for %s", responses.a(),
                        serviceItems.size()));
                throw new ServiceException(ServiceException.ErrorType.PropertiesNotLoaded);
            }
            return serviceItems;
        }
        catch (Exception ex)
        {
            // null pointer exceptions are passed on unchanged
            if (ex instanceof NullPointerException)
            {
                throw (NullPointerException) ex;
            }
            TraceLog.errorWithThrowable(TAG, "Exception", ex);
            handleException(ex);
            return null;
        }
    }

    public List<j.a.a.a.c.r.h0.f_2> loadItems(List<j.a.a.a.c.r.h0.f_2> serviceItems) throws ServiceException
    {
        TraceLog.debugTagged(this, TAG, "loadItems");
        try
        {
            j.a.a.a.c.f_2 service = sessionHolder.service;
            j.a.a.a.c.l_2 propertySet = this.accountProvider.getSchema();
            Objects.requireNonNull(service);
            j.a.a.a.c.c.n(serviceItems.iterator(), "item");
            j.a.a.a.c.c.l(propertySet, "propertySet");
            // Unlike loadItemsWithProperties, the response count is not checked here.
            service.f(serviceItems, propertySet, j.a.a.a.c.n.f.u.a.ReturnErrors);
            return serviceItems;
        }
        catch (Exception ex)
        {
            TraceLog.errorWithThrowable(TAG, "Exception", ex);
            handleException(ex);
            return null;
        }
    }

    public j.a.a.a.e.a.a addAttachment(String serverId, String fileName, byte[] fileContentBytes) throws Exception
    {
        T item = accountProvider.create(serverId, this.sessionHolder.service);

        j.a.a.a.e.a.b_2 attachments = new j.a.a.a.e.a.b_2();
        attachments.e(item);

        t serviceAttachment = new t(attachments.j_3);
        // The name is assigned only when it differs from the current one.
        if (serviceAttachment.j(serviceAttachment.h, fileName))
        {
            serviceAttachment.h = fileName;
            serviceAttachment.k();
        }
        serviceAttachment.B();
        serviceAttachment.p = fileContentBytes;
        serviceAttachment.o = null;
        attachments.B(serviceAttachment, false);

        j.a.a.a.c.f_2 service = this.sessionHolder.service;
        List<j.a.a.a.e.a.a> addedAttachments = attachments.f;
        Objects.requireNonNull(service);
        j.a.a.a.c.p.b_2 addAttachmentsRequest = new j.a.a.a.c.p.b_2(service, j.a.a.a.c.n.f.u.a.ReturnErrors);
        addAttachmentsRequest.c_3 = serverId;
        addAttachmentsRequest.d.addAll(addedAttachments);
        // Only the first response is used. If there are no responses, the method returns null.
        // Exceptions here propagate without handleException.
        Iterator responses = addAttachmentsRequest.p().iterator();
        if (responses.hasNext())
        {
            j.a.a.a.e.a.a attachment = ((j.a.a.a.c.q.a) responses.next()).f;
            TraceLog.debug(TAG, StringUtil.newBuilder("addNewAttachment response newServerId ")
                    .append(attachment.g).toString());
            return attachment;
        }

        return null;
    }

    public byte[] loadAttachmentContent(String serverId, String attachmentId) throws Exception
    {
        T itemWithAttachments = this.accountProvider.create(serverId, this.sessionHolder.service);
        t attachment = new t(itemWithAttachments, attachmentId);
        j.a.a.a.c.f_2 service = attachment.f.b_4;
        Objects.requireNonNull(service);
        ArrayList attachments = new ArrayList<>();
        attachments.add(attachment);
        // ThrowOnError makes any failed response throw to the caller.
        j.a.a.a.c.p.k_2 request = new j.a.a.a.c.p.k_2(service, j.a.a.a.c.n.f.u.a.ThrowOnError);
        Iterator iterator = attachments.iterator();
        while (iterator.hasNext())
        {
            ((List) request.c_3).add(iterator.next());
        }
        request.e = null;
        request.p();
        // Returns attachment.p as it stands after the request has run.
        return attachment.p;
    }

    public byte[] loadCategories() throws ServiceException
    {
        TraceLog.debugTagged(this, TAG, "loadCategories");
        try
        {
            j.a.a.a.c.n.a.c xmlData = j.a.a.a.c.n.a.c.XmlData;
            z extendedProperty = z.a(sessionHolder.service,
                    "CategoryList", calendarFolderName, xmlData);
            // The CategoryList property must carry XmlData. Otherwise the thrown exception is
            // wrapped by handleException.
            if (!extendedProperty.i.contains(xmlData))
            {
                throw new j.a.a.a.c.o.c.a.b_2("You must load or assign this property before you can read its value.",
                        xmlData.toString());
            }
            return extendedProperty.g;
        }
        catch (Exception ex)
        {
            TraceLog.errorWithThrowable(TAG, "Exception", ex);
            handleException(ex);
            return null;
        }
    }

    public void saveCategories(byte[] categoryList) throws ServiceException
    {
        TraceLog.debugTagged(this, TAG, "saveCategories");
        try
        {
            j.a.a.a.c.n.a.c xmlData = j.a.a.a.c.n.a.c.XmlData;
            z extendedProperty = z.a(sessionHolder.service, "CategoryList", calendarFolderName,
                    xmlData);
            extendedProperty.g = categoryList;
            extendedProperty.j_3.add(xmlData);
            extendedProperty.i.add(xmlData);
            extendedProperty.d();
        }
        catch (Exception ex)
        {
            TraceLog.errorWithThrowable(TAG, "Exception", ex);
            handleException(ex);
        }
    }

    public j.a.a.a.c.r.g0.c getDefaultFolder()
    {
        try
        {
            j.a.a.a.c.l_2 propertySet = j.a.a.a.c.l_2.h;
            j.a.a.a.c.r.g0.c folder = j.a.a.a.c.r.g0.c.p(
                this.sessionHolder.service,
                this.accountProvider.getPropertySet(),
                propertySet);
            folder.t(propertySet);
            return folder;
        }
        catch (Exception ex)
        {
            // Errors are only logged here. This method never throws and returns null on failure.
            TraceLog.errorWithThrowable(TAG, "Exception", ex);
        }
        return null;
    }

    public j.a.a.a.h.b_2<j.a.a.a.h.d_2> sync(String folderName, j.a.a.a.e.a.v folderId) throws ServiceException
    {
        TraceLog.debugTagged(this, TAG, "sync");
        try
        {
            j.a.a.a.e.b.q[] properties = { j.a.a.a.c.r.i0.g_2.T };
            // Only ids plus one property are requested, in windows of WINDOW_SIZE (200) changes
            // per call.
            j.a.a.a.c.l_2 syncProperties = new j.a.a.a.c.l_2(j.a.a.a.c.n.d.a.IdOnly, properties);

            return this.sessionHolder.service.h(folderId, syncProperties,
                    null, WINDOW_SIZE, j.a.a.a.c.n.f.q.NormalItems, folderName);
        }
        catch (Exception ex)
        {
            TraceLog.errorWithThrowable(TAG, "Exception", ex);
            handleException(ex);
            return null;
        }
    }

    public List<j.a.a.a.c.r.g0.c> findFolders(j.a.a.a.e.a.v folderId, j.a.a.a.f.j.a filter) throws ServiceException
    {
        // Pages advance by FIND_COUNT: offsets are 0, 10, 20 and so on, until results.d is false.
        j.a.a.a.f.c pages = new j.a.a.a.f.c(FIND_COUNT);
        List<j.a.a.a.c.r.g0.c> totalFolders = new ArrayList<>();
        j.a.a.a.f.a results;
        do
        {
            try
            {
                results = sessionHolder.service.d(folderId, filter, pages);
                totalFolders.addAll(results.e);
                int offset = pages.d + FIND_COUNT;
                // A negative offset means the int addition overflowed. Like any failure on any
                // page, it goes to handleException, which throws and drops the folders already
                // collected.
                if (offset < 0)
                {
                    throw new IllegalArgumentException("The offset must be greater than 0.");
                }
                pages.d = offset;
            }
            catch (Exception ex)
            {
                TraceLog.errorWithThrowable(TAG, "Exception while executing findFolders", ex);
                handleException(ex);
                return null;
            }
        } while (results.d);

        return totalFolders;
    }

    public List<j.a.a.a.c.r.h0.f_2> findItems(j.a.a.a.f.j.a filter, j.a.a.a.c.l_2 propertySet,
            j.a.a.a.e.a.v folderId) throws ServiceException
    {
        // Same paging as findFolders, with WINDOW_SIZE (200) items per page: offsets are 0, 200,
        // 400 and so on.
        j.a.a.a.f.g_2 pages = new j.a.a.a.f.g_2(WINDOW_SIZE);
        pages.a = propertySet;
        List<j.a.a.a.c.r.h0.f_2> totalItems = new ArrayList<>();
        j.a.a.a.f.b_2 results;
        do
        {
            try
            {
                results = sessionHolder.service.e(folderId, filter, pages);
                totalItems.addAll(results.e);
                int offset = pages.d + WINDOW_SIZE;
                if (offset < 0)
                {
                    throw new IllegalArgumentException("The offset must be greater than 0.");
                }
                pages.d = offset;
            }
            catch (Exception ex)
            {
                TraceLog.errorWithThrowable(TAG, "Exception", ex);
                handleException(ex);
                return null;
            }
        } while (results.d);

        return totalItems;
    }

    public void createSearchFolder(String displayName, v parentFolderId,
                                   j.a.a.a.c.n.e.g_2 SearchFolderTraversal, j.a.a.a.f.j.a searchFilter,
                                   List<v> searchFolderIds)
    {
        try
        {
            j.a.a.a.c.r.g0.d_2 mySearchFolder = new j.a.a.a.c.r.g0.d_2(sessionHolder.service);
            mySearchFolder.c_3.k(j.a.a.a.c.r.i0.f_2.q, displayName);

            z0 searchFolderObject = mySearchFolder.v();
            // The traversal is assigned and k() called only when the value changes.
            if (searchFolderObject.j(searchFolderObject.f, SearchFolderTraversal))
            {
                searchFolderObject.f = SearchFolderTraversal;
                searchFolderObject.k();
            }
            // The search folder is removed from the previous filter's list and added to the new
            // one, so each filter's list only names folders that use it.
            j.a.a.a.e.a.g_2 previousFilter = searchFolderObject.h;
            if (previousFilter != null)
            {
                previousFilter.e.remove(searchFolderObject);
            }
            if (searchFolderObject.j(searchFolderObject.h, searchFilter))
            {
                searchFolderObject.h = searchFilter;
                searchFolderObject.k();
            }
            j.a.a.a.e.a.g_2 currentFilter = searchFolderObject.h;
            if (currentFilter != null)
            {
                currentFilter.e.add(searchFolderObject);
            }

            for (v folderName : searchFolderIds)
            {
                j.a.a.a.e.a.h_2 folderList = searchFolderObject.g;
                Objects.requireNonNull(folderList);
                j.a.a.a.e.a.v folderId = new j.a.a.a.e.a.v(folderName);
                // A duplicate folder id throws. The catch below only logs it, and the folder is
                // never saved because u() is not reached.
                if (folderList.f.contains(folderId))
                {
                    throw new IllegalArgumentException("The ID is already in the list.");
                }
                folderList.B(folderId, false);
            }

            // Saves the search folder under parentFolderId.
            mySearchFolder.u(parentFolderId);
        }
        catch (Exception ex)
        {
            // Failures are only logged, so callers cannot tell whether the folder was created.
            TraceLog.errorWithThrowable(TAG, "Couldn't create search folder", ex);
        }
    }

    public void setCustomFlagEmailPreference(boolean value)
    {
        // apply() writes to disk asynchronously, but the in-memory value is visible immediately.
        PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext()).edit()
                .putBoolean("custom_flag_email", value).apply();
    }

    public boolean addItem(SyncOperations item) throws ServiceException
    {
        j.a.a.a.e.a.v folderId;
        try
        {
            // Runs before the null check. Any exception here, including the one raised for a null
            // item, falls back to the getPropertySet() folder.
            folderId = new j.a.a.a.e.a.v(item.getDisplayName());
        }
        catch (Exception e)
        {
            folderId = this.accountProvider.getPropertySet();
        }
        TraceLog.debugTagged(this, TAG, "addItem");
        if ((item == null))
        {
            TraceLog.error(this, TAG, "null item");
            return false;
        }

        try
        {
            // The created item's id is stored through setSubject and the folder id through
            // setCategory.
            item.setSubject(itemConverter.create(sessionHolder.service, item, folderId).c().g);
            item.setCategory(folderId.g);
            // Success requires a non-empty server id after creation.
            return !TextUtils.isEmpty(item.getServerId());
        }
        catch (Exception ex)
        {
            TraceLog.errorWithThrowable(TAG, "Exception", ex);
            handleException(ex);
            return false;
        }
    }

    /**
     * WINDOW_SIZE sets the page size for sync and findItems. FIND_COUNT sets it for findFolders.
     */
    private static final int WINDOW_SIZE = 200;
    private static final int FIND_COUNT = 10;

    /**
     * Always throws a ServiceException that wraps ex. A null message gives UnknownError.
     */
    public final void handleException(Exception ex) throws ServiceException
    {
        ServiceException.ErrorType errorType = ServiceException.ErrorType.UnknownError;

        String exMessage = ex.getMessage();

        if (exMessage == null)
        {
            TraceLog.info(this, TAG, "sync exception: null message");
        }
        else
        {
            // Locale.US keeps case mapping independent of the device locale.
            String lowercase = exMessage.toLowerCase(Locale.US);

            // The first matching branch wins. For example, a message containing both "(401)" and
            // "timed out" becomes BadCredentials.
            if (org.apache.commons.lang3.StringUtils.containsAny(lowercase, unauthorizedCodes))
            {
                TraceLog.info(this, TAG, "invalid credentials entered");
                errorType = ServiceException.ErrorType.BadCredentials;
            }
            else if (org.apache.commons.lang3.StringUtils.containsAny(lowercase, timeoutMessages))
            {
                TraceLog.info(this, TAG, "connection timed out");
                errorType = ServiceException.ErrorType.ConnectionTimeout;
            }
            else if (lowercase.contains("the specified object was not found in the store"))
            {
                TraceLog.info(this, TAG, "item not found on server");
                errorType = ServiceException.ErrorType.ItemNotFound;
            }
            else if (lowercase.contains("(404)") || lowercase.contains("host is unresolved:"))
            {
                TraceLog.info(this, TAG, "invalid exchange server entered");
                errorType = ServiceException.ErrorType.ServerNotFound;
            }
            else if (lowercase.contains("ssl/tls negotiation failed"))
            {
                TraceLog.info(this, TAG, "SSL certificate not trusted");
                errorType = ServiceException.ErrorType.CertNotTrusted;
            }
            else if (lowercase.contains("exchange server doesn't support the requested version"))
            {
                TraceLog.info(this, TAG, "Wrong Exchange version");
                errorType = ServiceException.ErrorType.NotSupportedExchangeVersion;
            }
            else if (lowercase.contains("mailbox has exceeded maximum mailbox size"))
            {
                TraceLog.info(this, TAG, "exceeded maximum mailbox size");
                errorType = ServiceException.ErrorType.ExceededMaximumMailboxSize;
            }
            else if (lowercase.contains("the request failed") &&
                lowercase.contains("connection to") &&
                lowercase.contains("refused"))
            {
                TraceLog.info(this, TAG, "the request failed, connection refused");
                errorType = ServiceException.ErrorType.NoConnection;
            }
            else if (lowercase.contains("no route to host"))
            {
                TraceLog.info(this, TAG, "no route to host");
                errorType = ServiceException.ErrorType.NoRouteToHost;
            }
            else
            {
                TraceLog.warn(this, TAG, "sync exception: " + lowercase);
            }
        }

        throw new ServiceException(ex.getMessage(), ex, errorType);
    }
}
