/*
 * Wraps an Exchange Web Services session for sync work: creating, updating, moving, loading and
 * finding items and folders, attachments, item sync and the CategoryList user configuration.
 * Operations read the current ExchangeService from sessionHolder, and initialize replaces that
 * service after closing the old one. accountProvider supplies item creation, schemas and default
 * folder ids, and itemConverter converts between server items and SyncOperations. Many operations
 * log a failure and pass it to handleException, which sorts the message text into an ErrorType and
 * throws a ServiceException. ConnectionSession extends the service to keep the HTTP client and
 * context that enableBasicAuth edits and close shuts down.
 */
package app.exchange.service;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.UserConfigurationProperties;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.SearchFolderTraversal;
import microsoft.exchange.webservices.data.core.enumeration.service.SyncFolderItemsScope;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.response.CreateAttachmentResponse;
import microsoft.exchange.webservices.data.core.response.ServiceResponse;
import microsoft.exchange.webservices.data.core.response.ServiceResponseCollection;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.folder.SearchFolder;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.FolderSchema;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.misc.UserConfiguration;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.AttachmentCollection;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.FolderIdCollection;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import microsoft.exchange.webservices.data.property.complex.SearchFolderParameters;
import microsoft.exchange.webservices.data.property.definition.PropertyDefinitionBase;
import microsoft.exchange.webservices.data.search.FindFoldersResults;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.FolderView;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;
import microsoft.exchange.webservices.data.sync.ChangeCollection;
import microsoft.exchange.webservices.data.sync.ItemChange;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.solmetro.gd.apache.http.impl.client.AbstractHttpClient;

import exchange.version.negotiation.VersionNegotiator;
import network.logging.TraceLog;

import org.apache.commons.lang3.StringUtils;
import com.solmetro.gd.apache.http.protocol.HttpContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

/**
 * T is the item type that accountProvider creates from a server id and the current service;
 * bindItem, addAttachment and loadAttachmentContent work on it.
 */
public class EwsConnection<T extends Item>
{
    /**
     * handleException matches both arrays as substrings of the message after lowercasing it with
     * Locale.US, so each entry must be lowercase to match. A match in unauthorizedCodes wins over
     * timeoutMessages because it is checked first.
     */
    public static final String[] unauthorizedCodes = {"(401)", "(403)"};
    public static final String[] timeoutMessages = {"timed out", "timeout"};

    /**
     * Folder in which loadCategories and saveCategories bind the CategoryList user configuration.
     */
    public static final WellKnownFolderName calendarFolderName = WellKnownFolderName.Calendar;

    private static final String TAG = "EwsConnection";

    /**
     * Unique id of the item after moveItemIfNeeded moved it. updateItem clears it first, so after
     * updateItem it is null unless that call moved the item.
     */
    public String newItemId = null;
    public Context context;
    public ItemFactory<T> accountProvider;
    public FolderOperations itemConverter;

    /**
     * Owns the current ExchangeService and its settings, builder and version. Methods read
     * sessionHolder.service when they run, so later calls use a service swapped in by initialize.
     */
    public final ExchangeServiceManager sessionHolder;
    public final ClientInfo callback;

    /**
     * ExchangeService subclass that keeps the HTTP client and context; enableBasicAuth casts the
     * current service to this type and edits its context.
     */
    public static class ConnectionSession extends ExchangeService
    {
        /**
         * The container's HTTP client and context that ExchangeServiceBuilder sets up.
         */
        public AbstractHttpClient httpClient;
        public HttpContext httpContext;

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

        /**
         * Sets the user agent as given, without the library's suffix.
         */
        public void setExactUserAgent(String userAgent)
        {
            setCustomUserAgent(userAgent);
        }

        @Override
        public void close()
        {
            // Copied into a local so the null check and the shutdown use the same reference.
            AbstractHttpClient httpClient = this.httpClient;
            if (httpClient != null)
            {
                // Shuts down the connection manager, closing the connections of the container's
                // client before the library closes its own.
                httpClient.getConnectionManager().shutdown();
            }
            // The library's own HTTP clients are closed as well.
            super.close();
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
        // The previous service is closed before sessionHolder.service is overwritten, while a
        // reference to it still exists.
        sessionHolder.closeService();

        sessionHolder.settings = settings;
        sessionHolder.clientInfo = callback;
        // The service is built with the version currently held in sessionHolder, and version
        // negotiation starts once it is in place.
        sessionHolder.service = sessionHolder.serviceBuilder.buildService(settings, sessionHolder.version, callback);
        new VersionNegotiator(sessionHolder.connector, new ExchangeServiceHolder(sessionHolder),
                new VersionChangeHandler(sessionHolder, null)).execute();
    }

    /**
     * Returns true only on the first call for the current service, after storing a one-element
     * scheme list holding Basic in its HTTP context. Returns false when there is no service or
     * Basic is already enabled. The service must be a ConnectionSession, or the cast throws
     * ClassCastException.
     */
    public boolean enableBasicAuth()
    {
        ExchangeService service = sessionHolder.service;
        if (service != null)
        {
            ConnectionSession session = (ConnectionSession) service;
            if (!session.basicAuthEnabled)
            {
                session.basicAuthEnabled = true;
                ArrayList schemes = new ArrayList<>(1);
                schemes.add("Basic");
                session.httpContext.setAttribute("http.auth.scheme-pref", schemes);
                return true;
            }
        }

        return false;
    }

    /**
     * Delegates to accountProvider with the current service, so the item's type and loading depend
     * on the factory.
     */
    public T bindItem(String id)
    {
        return accountProvider.create(id, sessionHolder.service);
    }

    /**
     * Returns the SyncState from itemConverter.prepare, or null for a null item. The steps run in
     * order: sync the item to the server, move it if its folder changed (email messages only when
     * they are sticky notes), mark it read, then convert. Any exception goes to handleException,
     * which throws ServiceException, so the null return in the catch is not reached on that path.
     */
    public SyncState updateItem(SyncOperations item) throws ServiceException
    {
        TraceLog.debugTagged(this, TAG, "updateItem");
        // Cleared so that an id left by an earlier move is not mistaken for one from this call.
        newItemId = null;
        if ((item == null))
        {
            TraceLog.error(this, TAG, "null item");
            return null;
        }

        try
        {
            Item serviceItem = item.sync(sessionHolder, accountProvider);
            boolean isStickyNote;

            try
            {
                // Reading the item class can throw; that case counts as not a sticky note, so an
                // EmailMessage is then left in place.
                isStickyNote = "IPM.StickyNote".equals(serviceItem.getItemClass());
            }
            catch (ServiceLocalException e)
            {
                TraceLog.errorWithThrowable(TAG, "Cannot check sticky note item class", e);
                isStickyNote = false;
            }

            // Email messages are moved only when they are sticky notes.
            if (!isStickyNote && serviceItem instanceof EmailMessage)
            {
                TraceLog.debugTagged(this, TAG, "Cannot move item");
            }
            else
            {
                serviceItem = moveItemIfNeeded(item, serviceItem);
            }

            // Marking as read comes after the move so it applies to the re-bound item that
            // moveItemIfNeeded returned.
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

    /**
     * Moves the item when the target id from item.getDisplayName() differs from the current parent
     * folder id, with null counted as its own value. Example: target A and parent B moves to A;
     * target null and parent B moves to accountProvider.getPropertySet(); both null, or both A,
     * leaves it. After a move the item is bound again by its new id and newItemId is set. Returns
     * the re-bound item, or the original one when nothing moved.
     */
    public final Item moveItemIfNeeded(SyncOperations item, Item serviceItem) throws Exception
    {
        String newId = item.getDisplayName();
        String oldId = serviceItem.getParentFolderId().getUniqueId();
        if ((newId != null && oldId != null && !newId.equals(oldId)) ||
                (newId != null && oldId == null) ||
                (newId == null && oldId != null))
        {
            try
            {
                FolderId id = newId == null ? accountProvider.getPropertySet() : new FolderId(newId);
                Item movedItem = sessionHolder.service.moveItem(serviceItem.getId(), id);
                // Binding again by the moved item's id loads the properties of
                // accountProvider.getSchema() for the caller.
                serviceItem = Item.bind(sessionHolder.service, movedItem.getId(), accountProvider.getSchema());
                newItemId = serviceItem.getId().getUniqueId();
            }
            catch (Exception e)
            {
                TraceLog.errorWithThrowable(TAG, "Error moving item: ", e);
                // Rethrown after logging, so updateItem catches it and passes it to
                // handleException.
                throw e;
            }

        }
        return serviceItem;
    }

    /**
     * Returns the item from itemConverter.update, or null for a null item. Failures go through
     * handleException and surface as ServiceException.
     */
    public Item deleteItem(SyncOperations item) throws ServiceException
    {
        TraceLog.debugTagged(this, TAG, "deleteItem");
        if (item == null)
        {
            TraceLog.error(this, TAG, "null item");
            return null;
        }

        Item updatedItem;
        try
        {
            // The item is bound by its server id with property set IdOnly before
            // itemConverter.update is applied.
            updatedItem = Item.bind(sessionHolder.service, new ItemId(item.getServerId()), PropertySet.IdOnly);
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

    /**
     * Loads customPropertySet for all given items in one batch and returns the same collection. A
     * response count that differs from the item count, such as 3 responses for 4 items, throws
     * ServiceException with PropertiesNotLoaded. The catch below also catches that exception, and
     * handleException wraps it again with a type chosen from its message.
     */
    public Collection<Item> loadItemsWithProperties(Collection<Item> serviceItems,
            PropertySet customPropertySet) throws ServiceException
    {
        TraceLog.debugTagged(this, TAG, "loadItems");
        try
        {
            ExchangeService service = sessionHolder.service;
            // With no current service this throws NullPointerException, and the catch rethrows it
            // as is instead of classifying it.
            Objects.requireNonNull(service);
            ServiceResponseCollection<ServiceResponse> responses = service.loadPropertiesForItems(serviceItems, customPropertySet);
            if (responses.getCount() != serviceItems.size())
            {
                TraceLog.warn(this, TAG,
                        TraceLog.format("Loaded properties for %s items, expected to load for %s", responses.getCount(),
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

    /**
     * Loads the factory's schema properties for all items in one batch and does not check the
     * response count. A missing service throws a NullPointerException whose message is null, so
     * handleException reports it as UnknownError.
     */
    public List<Item> loadItems(List<Item> serviceItems) throws ServiceException
    {
        TraceLog.debugTagged(this, TAG, "loadItems");
        try
        {
            ExchangeService service = sessionHolder.service;
            PropertySet propertySet = this.accountProvider.getSchema();
            Objects.requireNonNull(service);
            service.loadPropertiesForItems(serviceItems, propertySet);
            return serviceItems;
        }
        catch (Exception ex)
        {
            TraceLog.errorWithThrowable(TAG, "Exception", ex);
            handleException(ex);
            return null;
        }
    }

    /**
     * Creates one file attachment on the server item serverId. Returns the attachment from the
     * first response, or null if there are no responses. Failures are not caught here and reach
     * the caller.
     */
    public Attachment addAttachment(String serverId, String fileName, byte[] fileContentBytes) throws Exception
    {
        T item = accountProvider.create(serverId, this.sessionHolder.service);

        AttachmentCollection attachments = new AttachmentCollection();
        attachments.setOwner(item);

        // The collection names the file and takes the content.
        FileAttachment serviceAttachment = attachments.addFileAttachment(fileName, fileContentBytes);

        ExchangeService service = this.sessionHolder.service;
        List<Attachment> addedAttachments = new ArrayList<>();
        addedAttachments.add(serviceAttachment);
        Objects.requireNonNull(service);
        // Only one attachment is sent, so only the first response is read.
        Iterator responses = service.createAttachments(serverId, addedAttachments).iterator();
        if (responses.hasNext())
        {
            Attachment attachment = ((CreateAttachmentResponse) responses.next()).getAttachment();
            TraceLog.debug(TAG, new StringBuilder("addNewAttachment response newServerId ")
                    .append(attachment.getId()).toString());
            return attachment;
        }

        return null;
    }

    /**
     * Returns the content bytes of the file attachment with this id on item serverId. Attachments
     * of other kinds are skipped even when the id matches; if nothing matches, a ServiceException
     * with ItemNotFound is thrown.
     */
    public byte[] loadAttachmentContent(String serverId, String attachmentId) throws Exception
    {
        T itemWithAttachments = this.accountProvider.create(serverId, this.sessionHolder.service);
        // The item's attachment list names the attachment with this id; its content is then
        // fetched with GetAttachment, and any failed response throws to the caller.
        itemWithAttachments.load(new PropertySet(ItemSchema.Attachments));
        for (Attachment attachment : itemWithAttachments.getAttachments())
        {
            if (attachmentId.equals(attachment.getId()) && attachment instanceof FileAttachment)
            {
                // The content is fetched through the service of the attachment's owner item.
                ExchangeService service = attachment.getOwner().getService();
                Objects.requireNonNull(service);
                service.getAttachment(attachment, null, null);
                return ((FileAttachment) attachment).getContent();
            }
        }
        throw new ServiceException("The attachment was not found.", null, ServiceException.ErrorType.ItemNotFound);
    }

    /**
     * Returns the raw XmlData of the CategoryList user configuration in the calendar folder;
     * failures throw ServiceException from handleException.
     */
    public byte[] loadCategories() throws ServiceException
    {
        TraceLog.debugTagged(this, TAG, "loadCategories");
        try
        {
            UserConfigurationProperties xmlData = UserConfigurationProperties.XmlData;
            UserConfiguration extendedProperty = UserConfiguration.bind(sessionHolder.service,
                    "CategoryList", calendarFolderName, xmlData);
            // The CategoryList property must carry XmlData. Otherwise getXmlData throws, and the
            // exception is wrapped by handleException.
            return extendedProperty.getXmlData();
        }
        catch (Exception ex)
        {
            TraceLog.errorWithThrowable(TAG, "Exception", ex);
            handleException(ex);
            return null;
        }
    }

    /**
     * Binds the same CategoryList configuration as loadCategories, replaces its whole XmlData with
     * categoryList, and writes it back with update.
     */
    public void saveCategories(byte[] categoryList) throws ServiceException
    {
        TraceLog.debugTagged(this, TAG, "saveCategories");
        try
        {
            UserConfigurationProperties xmlData = UserConfigurationProperties.XmlData;
            UserConfiguration extendedProperty = UserConfiguration.bind(sessionHolder.service, "CategoryList", calendarFolderName,
                    xmlData);
            extendedProperty.setXmlData(categoryList);
            extendedProperty.update();
        }
        catch (Exception ex)
        {
            TraceLog.errorWithThrowable(TAG, "Exception", ex);
            handleException(ex);
        }
    }

    /**
     * Binds the folder whose id comes from accountProvider.getPropertySet(), with first-class
     * properties, and returns it. Any failure is logged and yields null; handleException is not
     * called and no ServiceException is thrown.
     */
    public Folder getDefaultFolder()
    {
        try
        {
            PropertySet propertySet = PropertySet.FirstClassProperties;
            Folder folder = Folder.bind(
                this.sessionHolder.service,
                this.accountProvider.getPropertySet(),
                propertySet);
            folder.load(propertySet);
            return folder;
        }
        catch (Exception ex)
        {
            TraceLog.errorWithThrowable(TAG, "Exception", ex);
        }
        return null;
    }

    /**
     * Requests item changes in folderId, reading only ids and LastModifiedTime, with at most
     * WINDOW_SIZE (200) changes per call in the normal-items scope and no ignored item ids.
     * folderName goes in the library's sync-state argument.
     */
    public ChangeCollection<ItemChange> sync(String folderName, FolderId folderId) throws ServiceException
    {
        TraceLog.debugTagged(this, TAG, "sync");
        try
        {
            PropertyDefinitionBase[] properties = { ItemSchema.LastModifiedTime };
            PropertySet syncProperties = new PropertySet(BasePropertySet.IdOnly, properties);

            return this.sessionHolder.service.syncFolderItems(folderId, syncProperties,
                    null, WINDOW_SIZE, SyncFolderItemsScope.NormalItems, folderName);
        }
        catch (Exception ex)
        {
            TraceLog.errorWithThrowable(TAG, "Exception", ex);
            handleException(ex);
            return null;
        }
    }

    /**
     * Gathers every page of folders that match filter under folderId into one list. The offset
     * check catches int overflow: an offset near Integer.MAX_VALUE plus 10 wraps negative and
     * throws, and handleException turns that into a ServiceException. A failure on any page
     * discards the pages already gathered.
     */
    public List<Folder> findFolders(FolderId folderId, SearchFilter filter) throws ServiceException
    {
        // Pages advance by FIND_COUNT: offsets are 0, 10, 20 and so on, until no more are available.
        FolderView pages = new FolderView(FIND_COUNT);
        List<Folder> totalFolders = new ArrayList<>();
        FindFoldersResults results;
        do
        {
            try
            {
                results = sessionHolder.service.findFolders(folderId, filter, pages);
                totalFolders.addAll(results.getFolders());
                int offset = pages.getOffset() + FIND_COUNT;
                if (offset < 0)
                {
                    throw new IllegalArgumentException("The offset must be greater than 0.");
                }
                pages.setOffset(offset);
            }
            catch (Exception ex)
            {
                TraceLog.errorWithThrowable(TAG, "Exception while executing findFolders", ex);
                handleException(ex);
                return null;
            }
        } while (results.isMoreAvailable());

        return totalFolders;
    }

    /**
     * Pages like findFolders, but each page holds WINDOW_SIZE (200) items loaded with propertySet.
     * Example: 450 matches take three calls at offsets 0, 200 and 400, which return 200, 200 and
     * 50 items, after which isMoreAvailable is false.
     */
    public List<Item> findItems(SearchFilter filter, PropertySet propertySet,
            FolderId folderId) throws ServiceException
    {
        ItemView pages = new ItemView(WINDOW_SIZE);
        pages.setPropertySet(propertySet);
        List<Item> totalItems = new ArrayList<>();
        FindItemsResults<Item> results;
        do
        {
            try
            {
                results = sessionHolder.service.findItems(folderId, filter, pages);
                totalItems.addAll(results.getItems());
                int offset = pages.getOffset() + WINDOW_SIZE;
                if (offset < 0)
                {
                    throw new IllegalArgumentException("The offset must be greater than 0.");
                }
                pages.setOffset(offset);
            }
            catch (Exception ex)
            {
                TraceLog.errorWithThrowable(TAG, "Exception", ex);
                handleException(ex);
                return null;
            }
        } while (results.isMoreAvailable());

        return totalItems;
    }

    /**
     * Creates a search folder named displayName under parentFolderId that applies searchFilter
     * with the given traversal over the listed well-known folders. Errors are only logged, and the
     * method returns nothing, so the caller cannot tell whether the folder was saved.
     */
    public void createSearchFolder(String displayName, WellKnownFolderName parentFolderId,
                                   SearchFolderTraversal SearchFolderTraversal, SearchFilter searchFilter,
                                   List<WellKnownFolderName> searchFolderIds)
    {
        try
        {
            SearchFolder mySearchFolder = new SearchFolder(sessionHolder.service);
            mySearchFolder.getPropertyBag().setObjectFromPropertyDefinition(FolderSchema.DisplayName, displayName);

            SearchFolderParameters searchFolderObject = mySearchFolder.getSearchParameters();
            searchFolderObject.setTraversal(SearchFolderTraversal);
            // The search filter is set through the parameters, which keep its change listener in
            // step.
            searchFolderObject.setSearchFilter(searchFilter);

            for (WellKnownFolderName folderName : searchFolderIds)
            {
                FolderIdCollection folderList = searchFolderObject.getRootFolderIds();
                Objects.requireNonNull(folderList);
                // A duplicate folder id throws. The catch below only logs it, and the folder is
                // never saved because save() is not reached.
                folderList.add(new FolderId(folderName));
            }

            mySearchFolder.save(parentFolderId);
        }
        catch (Exception ex)
        {
            TraceLog.errorWithThrowable(TAG, "Couldn't create search folder", ex);
        }
    }

    /**
     * Stores custom_flag_email in the default shared preferences. apply writes asynchronously, so
     * the value is visible in memory at once but may reach disk later.
     */
    public void setCustomFlagEmailPreference(boolean value)
    {
        PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext()).edit()
                .putBoolean("custom_flag_email", value).apply();
    }

    /**
     * Creates the item on the server in the folder given by item.getDisplayName(). The created
     * item's unique id goes to setSubject and the folder's unique id to setCategory. Returns true
     * when item.getServerId() is then non-empty.
     */
    public boolean addItem(SyncOperations item) throws ServiceException
    {
        FolderId folderId;
        try
        {
            // If building the FolderId throws, including when item is null, the folder from
            // accountProvider.getPropertySet() is used; a null item then returns false below.
            folderId = new FolderId(item.getDisplayName());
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
            item.setSubject(itemConverter.create(sessionHolder.service, item, folderId).getId().getUniqueId());
            item.setCategory(folderId.getUniqueId());
            // TextUtils.isEmpty is true for both null and an empty string, so either counts as
            // failure.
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
     * Page size for findItems and the cap on changes returned by one sync call.
     */
    private static final int WINDOW_SIZE = 200;
    /**
     * Page size for findFolders.
     */
    private static final int FIND_COUNT = 10;

    /**
     * Always ends by throwing a ServiceException that keeps ex's message and has ex as its cause,
     * with an ErrorType chosen from the message. The checks run in order and the first match wins;
     * a null message or no match gives UnknownError. Example: "The request failed. (401)
     * Unauthorized" contains (401), so it becomes BadCredentials even if it also mentions a
     * timeout.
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
            // Locale.US keeps the lowercasing independent of the device locale, so the English
            // substrings below match the same way on every device.
            String lowercase = exMessage.toLowerCase(Locale.US);

            if (StringUtils.containsAny(lowercase, unauthorizedCodes))
            {
                TraceLog.info(this, TAG, "invalid credentials entered");
                errorType = ServiceException.ErrorType.BadCredentials;
            }
            else if (StringUtils.containsAny(lowercase, timeoutMessages))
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
                // Unmatched messages are logged in lowercase and keep UnknownError.
                TraceLog.warn(this, TAG, "sync exception: " + lowercase);
            }
        }

        throw new ServiceException(ex.getMessage(), ex, errorType);
    }
}
