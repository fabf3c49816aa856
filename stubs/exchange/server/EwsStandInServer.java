/*
 * Stand-in for an Exchange server, which can't be had here: a small Exchange Web Services endpoint
 * (SOAP over HTTP at /EWS/Exchange.asmx) on the loopback address, port chosen at start. It answers the
 * operations the app's sync code sends, keeps folders, items, attachments and user configurations
 * in memory per mailbox, checks Basic credentials or the sign-in stand-in's bearer token (401 otherwise)
 * and reports version 15.0.
 */
package exchange.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

public final class EwsStandInServer implements HttpHandler
{
    /**
     * Namespace URIs for SOAP, messages and types: xml() maps elements in T and M back to the t:
     * and m: prefixes that the response envelope declares, so request fragments can be echoed
     * inside responses.
     */
    static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String M = "http://schemas.microsoft.com/exchange/services/2006/messages";
    static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";
    /**
     * DISTINGUISHED, NAMES and CLASSES are parallel: index i gives one built-in folder's id,
     * display name and folder class, and index 0, the top of the store, has no class.
     */
    static final String[] DISTINGUISHED = {"msgfolderroot", "inbox", "sentitems", "deleteditems", "drafts",
            "notes", "tasks", "calendar"};
    static final String[] NAMES = {"Top of Information Store", "Inbox", "Sent Items", "Deleted Items", "Drafts", "Notes",
            "Tasks", "Calendar"};
    static final String[] CLASSES = {null, "IPF.Note", "IPF.Note", "IPF.Note", "IPF.Note", "IPF.StickyNote",
            "IPF.Task", "IPF.Appointment"};

    private final HttpServer http;
    /**
     * Keyed by lower-cased address; insertion order decides which mailbox login() picks first when
     * a bare local part matches several addresses.
     */
    private final Map<String, Mailbox> mailboxes = new LinkedHashMap<>();
    private long nextId;

    private EwsStandInServer() throws IOException
    {
        // Port 0 lets the system pick a free port, which serverAddress() reads back; backlog 0
        // means the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/EWS/Exchange.asmx", this);
        http.start();
    }

    public static EwsStandInServer start() throws IOException
    {
        return new EwsStandInServer();
    }

    /** The account's server setting: the app completes it to .../EWS/Exchange.asmx. */
    public String serverAddress()
    {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public String url()
    {
        return serverAddress() + "/EWS/Exchange.asmx";
    }

    public void stop()
    {
        // Delay 0 stops the server at once, without waiting for exchanges in progress.
        http.stop(0);
    }

    /** Logins accepted: the address, or its local part with or without a "DOMAIN\" prefix. */
    public synchronized void addMailbox(String address, String password)
    {
        // A second call with the same address replaces the mailbox and everything in it.
        mailboxes.put(address.toLowerCase(Locale.ROOT), new Mailbox(password));
    }

    /** Removes a folder with its subfolders and their items, as another client of the mailbox may. */
    public synchronized void removeFolder(String address, String folderId)
    {
        Mailbox mailbox = mailboxes.get(address.toLowerCase(Locale.ROOT));
        // Each pass removes the folder itself and any folder whose parent is already gone, so one
        // more level of descendants goes per pass; the empty loop repeats until a pass removes
        // nothing, and then items whose folder no longer exists are dropped.
        while (mailbox.folders.values().removeIf(f -> f.id.equals(folderId)
                || f.parent != null && !mailbox.folders.containsKey(f.parent)))
        {
        }
        mailbox.items.values().removeIf(i -> !mailbox.folders.containsKey(i.folder));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        byte[] request = exchange.getRequestBody().readAllBytes();
        Mailbox mailbox = login(exchange.getRequestHeaders().getFirst("Authorization"));
        if (mailbox == null)
        {
            // Without a matching mailbox the answer is a bare 401 with a Basic challenge and no
            // body (length -1).
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"EWS\"");
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        int status = 200;
        String body;
        try
        {
            // Namespace awareness is required: without it getLocalName() gives null and the
            // namespace tests in xml() and matches() fail.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
            // The operation is the first element child of the SOAP Body, e.g. GetFolder, and its
            // name also names the response wrapper, here GetFolderResponse.
            Element op = kids(child(envelope, "Body")).get(0);
            // Parsing runs outside the lock; answering holds it because answer() reads and changes
            // mailbox state and nextId, which addMailbox, removeFolder and login also use under
            // this lock.
            synchronized (this)
            {
                body = "<m:" + op.getLocalName() + "Response><m:ResponseMessages>" + mailbox.answer(op)
                        + "</m:ResponseMessages></m:" + op.getLocalName() + "Response>";
            }
        }
        catch (Exception e)
        {
            // Reached by any exception that message() does not catch: malformed XML, an unknown
            // operation, a missing required element or number, or a Failure from a lookup done
            // outside message(), such as the parent in CreateFolder or CreateAttachment. The whole
            // request then becomes one SOAP fault with status 500.
            status = 500;
            body = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
                    + "</faultstring></s:Fault>";
        }
        // Every response, fault or not, carries the same ServerVersionInfo header, which is where
        // version 15.0 is reported.
        byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + SOAP + "\" xmlns:m=\"" + M
                + "\" xmlns:t=\"" + T + "\"><s:Header><t:ServerVersionInfo MajorVersion=\"15\" MinorVersion=\"0\""
                + " MajorBuildNumber=\"1497\" MinorBuildNumber=\"2\" Version=\"V2_23\"/></s:Header><s:Body>" + body
                + "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        // The length is known in advance, so it is sent as a fixed Content-Length.
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody())
        {
            os.write(out);
        }
    }

    private synchronized Mailbox login(String authorization)
    {
        // The sign-in service's stand-in (CancelableAuthenticationContext) issues "stand-in-token-<address>".
        if (authorization != null && authorization.startsWith("Bearer stand-in-token-"))
        {
            return mailboxes.get(authorization.substring(22).trim().toLowerCase(Locale.ROOT));
        }
        if (authorization == null || !authorization.startsWith("Basic "))
        {
            return null;
        }
        // The base64 text after "Basic " decodes to user:password, split at the first colon, so a
        // password may itself contain colons.
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        // Math.max covers a missing colon (-1): the user is then empty and the password compared
        // is the whole decoded text.
        String user = pair.substring(0, Math.max(colon, 0)).toLowerCase(Locale.ROOT);
        // Drops a DOMAIN\ prefix; with none, indexOf gives -1 and substring(0) keeps the whole
        // name. Example: "CORP\User:pw" gives user "user", which matches a key starting "user@"
        // whose password is "pw".
        user = user.substring(user.indexOf('\\') + 1);
        for (Map.Entry<String, Mailbox> e : mailboxes.entrySet())
        {
            String address = e.getKey();
            // The login may be the full address or its local part; the password comparison is
            // exact, case included.
            if ((address.equals(user) || address.startsWith(user + "@"))
                    && e.getValue().password.equals(pair.substring(colon + 1)))
            {
                return e.getValue();
            }
        }
        return null;
    }

    /** A failed response message: EWS response code and message text. */
    static final class Failure extends Exception
    {
        /**
         * EWS response code written to ResponseCode, e.g. ErrorItemNotFound; the exception message
         * becomes MessageText.
         */
        final String code;

        Failure(String code, String text)
        {
            super(text);
            this.code = code;
        }
    }

    /**
     * Body of one response message; a Failure it throws turns only that message into an Error
     * message, and the other messages of the request still run.
     */
    interface Content
    {
        String get() throws Failure;
    }

    static final class Folder
    {
        /**
         * kind is the element name echoed in responses (Folder, TasksFolder, CalendarFolder or
         * whatever CreateFolder received); for built-in folders id is also the distinguished name.
         */
        String id, parent, name, folderClass, kind = "Folder";
        /**
         * Only search folders set restriction, bases and deep; bases == null marks an ordinary
         * folder in itemsIn().
         */
        Element restriction;
        List<String> bases;
        boolean deep;

        String value(String key)
        {
            // The only properties a folder exposes to restrictions: the display name, under its
            // field name or tag:3001, and FolderClass; any other key reads as null, which fails
            // every comparison.
            return key.equals("DisplayName") || key.equals("tag:3001") ? name : key.equals("FolderClass") ? folderClass : null;
        }
    }

    static final class Item
    {
        String id, kind, folder;
        /**
         * Written as CK<n>; starts at 1 and is raised by updates, attachment changes and moves.
         */
        int changeKey = 1;
        /** Property key to {xml, text value}. */
        final Map<String, String[]> props = new LinkedHashMap<>();
        final List<String[]> attachments = new ArrayList<>(); // {id, kind, xml, content}

        String value(String key)
        {
            String[] p = props.get(key);
            // A key stored without a value (an element with no text content, or an extended
            // property without Value) also gives null.
            return p == null ? null : p[1];
        }

        String idXml()
        {
            return "<t:ItemId Id=\"" + id + "\" ChangeKey=\"CK" + changeKey + "\"/>";
        }

        void put(Element e)
        {
            // An ExtendedProperty keeps its text in a Value child; other elements are their own
            // value. The stored xml is the whole element, echoed verbatim by itemXml(), and a
            // later put with the same key replaces both while keeping the key's position.
            Element value = "ExtendedProperty".equals(e.getLocalName()) ? child(e, "Value") : e;
            props.put(key(e), new String[] {xml(e), value == null ? null : value.getTextContent()});
        }

        void stamp(String name, String value)
        {
            // Server-set values are written unescaped, so they must hold no markup characters; the
            // timestamps and item classes passed here hold none.
            props.put(name, new String[] {"<t:" + name + ">" + value + "</t:" + name + ">", value});
        }
    }

    final class Mailbox
    {
        final String password;
        final Map<String, Folder> folders = new LinkedHashMap<>();
        final Map<String, Item> items = new LinkedHashMap<>();
        final Map<String, String> configurations = new LinkedHashMap<>();
        /** Change log for SyncFolderItems: {folder id, item id, c|u|d}; a sync state is an index. */
        final List<String[]> log = new ArrayList<>();

        Mailbox(String password)
        {
            this.password = password;
            // Built-in folders use their distinguished names as ids, so folder(Element) finds them
            // from a FolderId or a DistinguishedFolderId alike, both carrying an Id attribute. The
            // tree is root, then msgfolderroot, then the other seven under it.
            Folder root = folder(null, "root", null, null);
            Folder top = folder(root.id, DISTINGUISHED[0], NAMES[0], null);
            for (int i = 1; i < DISTINGUISHED.length; i++)
            {
                // Indexes 6 and 7 are tasks and calendar in DISTINGUISHED, so their responses use
                // the TasksFolder and CalendarFolder elements.
                folder(top.id, DISTINGUISHED[i], NAMES[i], CLASSES[i]).kind =
                        i == 6 ? "TasksFolder" : i == 7 ? "CalendarFolder" : "Folder";
            }
            // A mailbox in use has its category list on the calendar folder; the app only binds and updates it.
            configurations.put("CategoryList@calendar", "<t:XmlData>" + Base64.getEncoder().encodeToString(
                    ("<?xml version=\"1.0\"?><categories default=\"\" lastSavedSession=\"0\" lastSavedTime=\"" + now()
                            + "\" xmlns=\"CategoryList.xsd\"/>").getBytes(StandardCharsets.UTF_8)) + "</t:XmlData>");
        }

        Folder folder(String parent, String distinguished, String name, String folderClass)
        {
            Folder f = new Folder();
            // An id is either the distinguished name or F followed by the shared counter, e.g.
            // F12.
            f.id = distinguished != null ? distinguished : "F" + (++nextId);
            f.parent = parent;
            f.name = name;
            f.folderClass = folderClass;
            folders.put(f.id, f);
            return f;
        }

        Folder folder(Element id) throws Failure
        {
            // An unknown id becomes ErrorFolderNotFound; thrown inside message(), it fails only
            // that one response message.
            Folder f = folders.get(id.getAttribute("Id"));
            if (f == null)
            {
                throw new Failure("ErrorFolderNotFound", "The specified folder could not be found in the store.");
            }
            return f;
        }

        Item item(Element id) throws Failure
        {
            Item i = items.get(id.getAttribute("Id"));
            if (i == null)
            {
                throw new Failure("ErrorItemNotFound", "The specified object was not found in the store.");
            }
            return i;
        }

        /**
         * Searches the attachments of every item in the mailbox; the owning item comes back
         * through the one-element owner array, since the return value is the attachment.
         */
        String[] attachment(Element id, Item[] owner) throws Failure
        {
            for (Item i : items.values())
            {
                for (String[] a : i.attachments)
                {
                    if (a[0].equals(id.getAttribute("Id")))
                    {
                        owner[0] = i;
                        return a;
                    }
                }
            }
            throw new Failure("ErrorItemNotFound", "The specified object was not found in the store.");
        }

        void changed(Item item, String what)
        {
            // Each change appends {folder, item, c|u|d} to the log that syncItems() reads. Creates
            // keep the change key, so a new item stays CK1; other changes raise it.
            // LastModifiedTime is restamped in every case.
            log.add(new String[] {item.folder, item.id, what});
            if (!what.equals("c"))
            {
                item.changeKey++;
            }
            item.stamp("LastModifiedTime", now());
        }

        void addAttachment(Item item, Element a)
        {
            // The request's own AttachmentId is dropped and a new A<n> id assigned; Content is
            // kept as base64 text and the other elements are stored as xml for later responses.
            StringBuilder props = new StringBuilder();
            String content = "";
            for (Element p : kids(a))
            {
                if (p.getLocalName().equals("Content"))
                {
                    content = p.getTextContent();
                }
                else if (!p.getLocalName().equals("AttachmentId"))
                {
                    props.append(xml(p));
                }
            }
            // Size is the decoded length, e.g. content "aGk=" gives 2; the MIME decoder accepts
            // line breaks in the base64, and empty content gives 0.
            props.append("<t:Size>").append(Base64.getMimeDecoder().decode(content).length).append("</t:Size><t:LastModifiedTime>")
                    .append(now()).append("</t:LastModifiedTime>");
            item.attachments.add(new String[] {"A" + (++nextId), a.getLocalName(), props.toString(), content});
        }

        String answer(Element op) throws Exception
        {
            // Each requested id or element gets its own response message, in request order,
            // appended to sb; lookups done inside the lambdas fail only their own message.
            StringBuilder sb = new StringBuilder();
            String name = op.getLocalName();
            switch (name)
            {
                case "GetFolder":
                    // Of the shape, only AdditionalProperties is used, in folderXml().
                    Element shape = child(op, "FolderShape");
                    for (Element id : kids(child(op, "FolderIds")))
                    {
                        message(sb, name, () -> "<m:Folders>" + folderXml(folder(id), shape) + "</m:Folders>");
                    }
                    break;
                case "FindFolder":
                    for (Element id : kids(child(op, "ParentFolderIds")))
                    {
                        message(sb, name, () -> {
                            List<Folder> found = new ArrayList<>();
                            for (Folder f : folders.values())
                            {
                                // With Traversal="Deep" any descendant of the parent id matches,
                                // otherwise only direct children; the restriction sees only what
                                // Folder.value() exposes.
                                if (within(f.parent, folder(id).id, "Deep".equals(op.getAttribute("Traversal")))
                                        && matches(child(op, "Restriction"), f::value))
                                {
                                    found.add(f);
                                }
                            }
                            // All matches are collected before paging, so TotalItemsInView counts
                            // the whole result.
                            return page(found, child(op, "IndexedPageFolderView"), "Folders",
                                    f -> folderXml(f, child(op, "FolderShape")));
                        });
                    }
                    break;
                case "CreateFolder":
                    Folder parent = folder(kids(child(op, "ParentFolderId")).get(0));
                    for (Element e : kids(child(op, "Folders")))
                    {
                        message(sb, name, () -> "<m:Folders>" + createFolder(parent, e) + "</m:Folders>");
                    }
                    break;
                case "SyncFolderItems":
                    // A single message: a folder sync covers one SyncFolderId.
                    message(sb, name, () -> syncItems(op));
                    break;
                case "FindItem":
                    for (Element id : kids(child(op, "ParentFolderIds")))
                    {
                        message(sb, name, () -> {
                            List<Item> found = new ArrayList<>();
                            // itemsIn() resolves a search folder to the items of its base folders;
                            // the request's own restriction is applied on top of that.
                            for (Item i : itemsIn(folder(id)))
                            {
                                if (matches(child(op, "Restriction"), i::value))
                                {
                                    found.add(i);
                                }
                            }
                            return page(found, child(op, "IndexedPageItemView"), "Items", this::itemXml);
                        });
                    }
                    break;
                case "GetItem":
                    for (Element id : kids(child(op, "ItemIds")))
                    {
                        message(sb, name, () -> "<m:Items>" + itemXml(item(id)) + "</m:Items>");
                    }
                    break;
                case "CreateItem":
                    Element saved = child(op, "SavedItemFolderId");
                    for (Element e : kids(child(op, "Items")))
                    {
                        message(sb, name, () -> {
                            Item i = new Item();
                            i.id = "I" + (++nextId);
                            i.kind = e.getLocalName();
                            // Without SavedItemFolderId a Task goes to tasks and anything else to
                            // drafts.
                            i.folder = saved != null ? folder(kids(saved).get(0)).id : i.kind.equals("Task") ? "tasks" : "drafts";
                            // ItemClass and DateTimeCreated are stamped first; an ItemClass
                            // element in the request then replaces the stamped value in place.
                            i.stamp("ItemClass", i.kind.equals("Task") ? "IPM.Task" : i.kind.equals("Message") ? "IPM.Note" : "IPM");
                            i.stamp("DateTimeCreated", now());
                            for (Element p : kids(e))
                            {
                                if (p.getLocalName().equals("Attachments"))
                                {
                                    // Attachments sent with the new item are added as
                                    // CreateAttachment adds them, not stored as a property.
                                    kids(p).forEach(a -> addAttachment(i, a));
                                }
                                else
                                {
                                    i.put(p);
                                }
                            }
                            items.put(i.id, i);
                            // Logged as a create, so the response shows the new item with CK1.
                            changed(i, "c");
                            return "<m:Items><t:" + i.kind + ">" + i.idXml() + "</t:" + i.kind + "></m:Items>";
                        });
                    }
                    break;
                case "UpdateItem":
                    for (Element change : kids(child(op, "ItemChanges")))
                    {
                        message(sb, name, () -> {
                            Item i = item(child(change, "ItemId"));
                            for (Element update : kids(child(change, "Updates")))
                            {
                                List<Element> parts = kids(update);
                                // DeleteItemField names the property by its first child. Any other
                                // update, Set or Append, stores the properties inside its last
                                // child, the item wrapper after the FieldURI, replacing earlier
                                // values with the same keys.
                                if (update.getLocalName().equals("DeleteItemField"))
                                {
                                    i.props.remove(key(parts.get(0)));
                                }
                                else
                                {
                                    kids(parts.get(parts.size() - 1)).forEach(i::put);
                                }
                            }
                            // One log entry and one change-key step per ItemChange, however many
                            // fields it touches.
                            changed(i, "u");
                            return "<m:Items><t:" + i.kind + ">" + i.idXml() + "</t:" + i.kind
                                    + "></m:Items><m:ConflictResults><t:Count>0</t:Count></m:ConflictResults>";
                        });
                    }
                    break;
                case "MoveItem":
                    Element to = kids(child(op, "ToFolderId")).get(0);
                    for (Element id : kids(child(op, "ItemIds")))
                    {
                        message(sb, name, () -> {
                            Item i = item(id);
                            // moveTo() logs a delete in the old folder and a create in the new
                            // one; the returned id carries the raised change key.
                            moveTo(i, folder(to).id);
                            return "<m:Items><t:" + i.kind + ">" + i.idXml() + "</t:" + i.kind + "></m:Items>";
                        });
                    }
                    break;
                case "DeleteItem":
                    for (Element id : kids(child(op, "ItemIds")))
                    {
                        message(sb, name, () -> {
                            Item i = item(id);
                            // MoveToDeletedItems moves the item; any other DeleteType removes it
                            // at once and logs only a delete. The message holds nothing besides
                            // the code.
                            if ("MoveToDeletedItems".equals(op.getAttribute("DeleteType")))
                            {
                                moveTo(i, "deleteditems");
                            }
                            else
                            {
                                items.remove(i.id);
                                log.add(new String[] {i.folder, i.id, "d"});
                            }
                            return "";
                        });
                    }
                    break;
                case "CreateAttachment":
                    // The parent item is resolved once for all attachments of the request; each
                    // attachment then adds one message and one change-key step.
                    Item owner = item(child(op, "ParentItemId"));
                    for (Element a : kids(child(op, "Attachments")))
                    {
                        message(sb, name, () -> {
                            addAttachment(owner, a);
                            changed(owner, "u");
                            // addAttachment() appends, so the last entry is the one just added;
                            // the response gives the root item's new change key.
                            String[] added = owner.attachments.get(owner.attachments.size() - 1);
                            return "<m:Attachments><t:" + added[1] + "><t:AttachmentId Id=\"" + added[0] + "\" RootItemId=\""
                                    + owner.id + "\" RootItemChangeKey=\"CK" + owner.changeKey + "\"/></t:" + added[1]
                                    + "></m:Attachments>";
                        });
                    }
                    break;
                case "GetAttachment":
                    for (Element id : kids(child(op, "AttachmentIds")))
                    {
                        message(sb, name, () -> {
                            String[] a = attachment(id, new Item[1]);
                            // Unlike itemXml(), GetAttachment returns the base64 Content.
                            return "<m:Attachments><t:" + a[1] + "><t:AttachmentId Id=\"" + a[0] + "\"/>" + a[2]
                                    + "<t:Content>" + a[3] + "</t:Content></t:" + a[1] + "></m:Attachments>";
                        });
                    }
                    break;
                case "DeleteAttachment":
                    for (Element id : kids(child(op, "AttachmentIds")))
                    {
                        message(sb, name, () -> {
                            Item[] root = new Item[1];
                            String[] a = attachment(id, root);
                            // List.remove with the very array that attachment() returned removes
                            // that entry, since arrays compare by identity.
                            root[0].attachments.remove(a);
                            changed(root[0], "u");
                            return "<m:RootItemId RootItemId=\"" + root[0].id + "\" RootItemChangeKey=\"CK"
                                    + root[0].changeKey + "\"/>";
                        });
                    }
                    break;
                case "GetUserConfiguration":
                    Element configName = child(op, "UserConfigurationName");
                    message(sb, name, () -> {
                        // Neither configuration handler creates entries: only keys put by the
                        // Mailbox constructor are found, any other gives ErrorItemNotFound.
                        String data = configurations.get(configKey(configName));
                        if (data == null)
                        {
                            throw new Failure("ErrorItemNotFound", "The specified object was not found in the store.");
                        }
                        return "<m:UserConfiguration><t:UserConfigurationName Name=\"" + esc(configName.getAttribute("Name"))
                                + "\"><t:FolderId Id=\"" + folder(kids(configName).get(0)).id + "\"/></t:UserConfigurationName>"
                                + data + "</m:UserConfiguration>";
                    });
                    break;
                case "UpdateUserConfiguration":
                    Element configuration = child(op, "UserConfiguration");
                    message(sb, name, () -> {
                        if (!configurations.containsKey(configKey(child(configuration, "UserConfigurationName"))))
                        {
                            throw new Failure("ErrorItemNotFound", "The specified object was not found in the store.");
                        }
                        StringBuilder data = new StringBuilder();
                        // The stored data becomes every child of UserConfiguration except its
                        // name, e.g. XmlData, replacing the earlier data; GetUserConfiguration
                        // writes it back after the name element.
                        for (Element e : kids(configuration))
                        {
                            if (!e.getLocalName().equals("UserConfigurationName"))
                            {
                                data.append(xml(e));
                            }
                        }
                        configurations.put(configKey(child(configuration, "UserConfigurationName")), data.toString());
                        return "";
                    });
                    break;
                default:
                    // Thrown outside message(), so handle() answers the whole request with a SOAP
                    // fault.
                    throw new IllegalArgumentException("The request is invalid: " + name);
            }
            return sb.toString();
        }

        String configKey(Element name) throws Failure
        {
            // Name plus the id of the folder element inside UserConfigurationName; CategoryList on
            // the calendar folder gives "CategoryList@calendar".
            return name.getAttribute("Name") + "@" + folder(kids(name).get(0)).id;
        }

        void moveTo(Item i, String folder)
        {
            // A move is logged as a delete in the old folder and, through changed(i, "c"), a
            // create in the new one, so each folder's sync sees it; changed() skips the key step
            // for creates, hence the explicit increment.
            log.add(new String[] {i.folder, i.id, "d"});
            i.folder = folder;
            changed(i, "c");
            i.changeKey++;
        }

        boolean within(String parent, String ancestor, boolean deep)
        {
            // Walks up through parents only when deep; otherwise only the starting id is tested.
            // Example: within("msgfolderroot", "root", true) steps to root and gives true, with
            // deep false it gives false. Callers pass a folder's parent to test descent, or an
            // item's folder to test containment.
            while (parent != null && !parent.equals(ancestor) && deep)
            {
                parent = folders.get(parent).parent;
            }
            return parent != null && parent.equals(ancestor);
        }

        List<Item> itemsIn(Folder f)
        {
            List<Item> found = new ArrayList<>();
            for (Item i : items.values())
            {
                // An ordinary folder holds the items filed in it. A search folder holds items
                // whose folder is one of its bases or, when deep, lies below one, and that pass
                // the folder's stored restriction.
                if (f.bases == null ? i.folder.equals(f.id)
                        : f.bases.stream().anyMatch(b -> within(i.folder, b, f.deep))
                        && matches(f.restriction, i::value))
                {
                    found.add(i);
                }
            }
            return found;
        }

        String createFolder(Folder parent, Element e) throws Failure
        {
            // A sibling with the same display name under the same parent is refused with
            // ErrorFolderExists; names compare case-sensitively.
            String name = text(child(e, "DisplayName"));
            for (Folder f : folders.values())
            {
                if (parent.id.equals(f.parent) && f.name.equals(name))
                {
                    throw new Failure("ErrorFolderExists", "A folder with the specified name already exists.");
                }
            }
            String folderClass = text(child(e, "FolderClass"));
            // The folder class defaults to IPF.Note; kind keeps the request element's name, e.g.
            // SearchFolder.
            Folder f = folder(parent.id, null, name, folderClass == null ? "IPF.Note" : folderClass);
            f.kind = e.getLocalName();
            Element search = child(e, "SearchParameters");
            if (search != null)
            {
                // Search parameters are stored as given and evaluated on each FindItem; every base
                // folder id must exist, or the creation fails with ErrorFolderNotFound.
                f.restriction = child(search, "Restriction");
                f.deep = "Deep".equals(search.getAttribute("Traversal"));
                f.bases = new ArrayList<>();
                for (Element id : kids(child(search, "BaseFolderIds")))
                {
                    f.bases.add(folder(id).id);
                }
            }
            return "<t:" + f.kind + "><t:FolderId Id=\"" + f.id + "\" ChangeKey=\"CK1\"/></t:" + f.kind + ">";
        }

        String folderXml(Folder f, Element shape)
        {
            // Folders always report ChangeKey CK1; only the root, having no parent, omits
            // ParentFolderId.
            StringBuilder sb = new StringBuilder("<t:" + f.kind + "><t:FolderId Id=\"" + f.id + "\" ChangeKey=\"CK1\"/>");
            if (f.parent != null)
            {
                sb.append("<t:ParentFolderId Id=\"").append(f.parent).append("\" ChangeKey=\"CK1\"/>");
            }
            if (f.folderClass != null)
            {
                sb.append("<t:FolderClass>").append(f.folderClass).append("</t:FolderClass>");
            }
            sb.append("<t:DisplayName>").append(esc(f.name == null ? "" : f.name)).append("</t:DisplayName>");
            // Of the requested additional properties only the extended property tag:3001 is
            // answered, with the display name; others are left out.
            for (Element p : kids(child(shape, "AdditionalProperties")))
            {
                if (p.getLocalName().equals("ExtendedFieldURI") && key(p).equals("tag:3001"))
                {
                    sb.append("<t:ExtendedProperty>").append(xml(p)).append("<t:Value>").append(esc(f.name))
                            .append("</t:Value></t:ExtendedProperty>");
                }
            }
            return sb.append("</t:").append(f.kind).append(">").toString();
        }

        String itemXml(Item i)
        {
            StringBuilder sb = new StringBuilder("<t:" + i.kind + ">" + i.idXml() + "<t:ParentFolderId Id=\"" + i.folder
                    + "\" ChangeKey=\"CK1\"/>");
            // Stored properties come out in insertion order, as the xml recorded by put() or
            // stamp().
            i.props.values().forEach(p -> sb.append(p[0]));
            // Attachments are listed with their id and stored properties but without Content.
            sb.append("<t:HasAttachments>").append(!i.attachments.isEmpty()).append("</t:HasAttachments>");
            if (!i.attachments.isEmpty())
            {
                sb.append("<t:Attachments>");
                for (String[] a : i.attachments)
                {
                    sb.append("<t:").append(a[1]).append("><t:AttachmentId Id=\"").append(a[0]).append("\"/>").append(a[2])
                            .append("</t:").append(a[1]).append(">");
                }
                sb.append("</t:Attachments>");
            }
            return sb.append("</t:").append(i.kind).append(">").toString();
        }

        <X> String page(List<X> found, Element view, String element, Function<X, String> writer)
        {
            // Without a view the whole list is returned; a view must carry Offset, and an empty
            // MaxEntriesReturned means no limit.
            int offset = view == null ? 0 : Integer.parseInt(view.getAttribute("Offset"));
            int max = view == null || view.getAttribute("MaxEntriesReturned").isEmpty() ? Integer.MAX_VALUE
                    : Integer.parseInt(view.getAttribute("MaxEntriesReturned"));
            // The sum is taken as long because max may be Integer.MAX_VALUE. Example: 5 found,
            // Offset 2, MaxEntriesReturned 2: end is 4, entries 2 and 3 are written,
            // IndexedPagingOffset is 4 and IncludesLastItemInRange false.
            int end = (int) Math.min(found.size(), (long) offset + max);
            StringBuilder sb = new StringBuilder("<m:RootFolder IndexedPagingOffset=\"" + end + "\" TotalItemsInView=\""
                    + found.size() + "\" IncludesLastItemInRange=\"" + (end == found.size()) + "\"><t:" + element + ">");
            // Math.min turns an offset past the end into an empty page instead of an exception.
            for (X x : found.subList(Math.min(offset, end), end))
            {
                sb.append(writer.apply(x));
            }
            return sb.append("</t:").append(element).append("></m:RootFolder>").toString();
        }

        /**
         * Reports each item changed in the folder since the state (an index in the log) once, as Create,
         * Update or Delete, in the order of its first change, at most MaxChangesReturned at a time.
         */
        String syncItems(Element op) throws Failure
        {
            String folder = folder(kids(child(op, "SyncFolderId")).get(0)).id;
            String stateText = text(child(op, "SyncState"));
            int state;
            try
            {
                // A missing or empty SyncState means 0, a sync from the start of the log; a
                // non-number or an index beyond the log is rejected below.
                state = stateText == null || stateText.isEmpty() ? 0 : Integer.parseInt(stateText);
            }
            catch (NumberFormatException e)
            {
                state = -1;
            }
            if (state < 0 || state > log.size())
            {
                throw new Failure("ErrorInvalidSyncStateData", "Synchronization state data is corrupt or otherwise invalid.");
            }
            Map<String, String[]> changes = new LinkedHashMap<>(); // item id -> {first, last, first index}
            // Only entries of this folder count; per item the first and last action and the log
            // index of its first entry are kept, in order of first appearance.
            for (int n = state; n < log.size(); n++)
            {
                String[] entry = log.get(n);
                if (entry[0].equals(folder))
                {
                    String[] c = changes.computeIfAbsent(entry[1], k -> new String[] {entry[2], null, null});
                    c[1] = entry[2];
                    c[2] = c[2] == null ? String.valueOf(n) : c[2];
                }
            }
            int max = Integer.parseInt(text(child(op, "MaxChangesReturned")));
            StringBuilder sb = new StringBuilder();
            int count = 0;
            int next = log.size();
            for (Map.Entry<String, String[]> e : changes.entrySet())
            {
                String[] c = e.getValue();
                // An item created and then deleted or moved out within the window is left out
                // entirely.
                if (c[0].equals("c") && c[1].equals("d"))
                {
                    continue;
                }
                // Once max changes are written, the next state is the log index of the first
                // unreported item, so the next call starts there. Example: log c I1, c I2, u I1, c
                // I3 with max 2 from state 0 reports Create I1 and Create I2 and returns 3; the
                // next call reports I3 and returns 4.
                if (count++ == max)
                {
                    next = Integer.parseInt(c[2]);
                    break;
                }
                // The item may already be gone; it is only read for Create and Update.
                Item i = items.get(e.getKey());
                if (c[1].equals("d"))
                {
                    sb.append("<t:Delete><t:ItemId Id=\"").append(e.getKey()).append("\"/></t:Delete>");
                }
                else
                {
                    // The first action decides the kind: an item first seen as created is reported
                    // as Create even after updates, and itemXml() writes its current state.
                    String kind = c[0].equals("c") ? "Create" : "Update";
                    sb.append("<t:").append(kind).append(">").append(itemXml(i)).append("</t:").append(kind).append(">");
                }
            }
            // IncludesLastItemInRange is true exactly when the returned state is the end of the
            // log.
            return "<m:SyncState>" + next + "</m:SyncState><m:IncludesLastItemInRange>" + (next == log.size())
                    + "</m:IncludesLastItemInRange><m:Changes>" + sb + "</m:Changes>";
        }
    }

    static void message(StringBuilder sb, String op, Content content)
    {
        try
        {
            // Success messages put ResponseCode before the content; error messages carry
            // MessageText, ResponseCode and DescriptiveLinkKey 0. Only Failure is caught: any
            // other exception leaves sb part-written and goes up to handle(), which discards it.
            String inner = content.get();
            sb.append("<m:").append(op).append("ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>")
                    .append(inner);
        }
        catch (Failure f)
        {
            sb.append("<m:").append(op).append("ResponseMessage ResponseClass=\"Error\"><m:MessageText>").append(esc(f.getMessage()))
                    .append("</m:MessageText><m:ResponseCode>").append(f.code)
                    .append("</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey>");
        }
        sb.append("</m:").append(op).append("ResponseMessage>");
    }

    /** Evaluates an EWS restriction against a property lookup (keys as in key()). */
    static boolean matches(Element r, Function<String, String> values)
    {
        if (r == null)
        {
            // No restriction matches everything.
            return true;
        }
        List<Element> parts = kids(r);
        String op = r.getLocalName();
        switch (op)
        {
            case "Restriction":
                return matches(parts.get(0), values);
            case "And":
            case "Or":
                // And stops at the first false and Or at the first true; an empty And is true and
                // an empty Or false.
                for (Element p : parts)
                {
                    if (matches(p, values) != op.equals("And"))
                    {
                        return !op.equals("And");
                    }
                }
                return op.equals("And");
            case "Not":
                return !matches(parts.get(0), values);
            case "Exists":
                // Exists is true when the key has a non-null value; a stored property without text
                // counts as absent.
                return values.apply(key(parts.get(0))) != null;
            default:
                break;
        }
        String value = values.apply(key(parts.get(0)));
        // For comparisons the first child is the field, and the Constant is the first one found
        // anywhere below, e.g. inside FieldURIOrConstant.
        Element constant = (Element) r.getElementsByTagNameNS(T, "Constant").item(0);
        String wanted = constant.getAttribute("Value");
        // A missing value fails every comparison, IsNotEqualTo and Contains included.
        if (value == null)
        {
            return false;
        }
        if (op.equals("Contains"))
        {
            // Any comparison mode starting with IgnoreCase lowers both sides.
            if (r.getAttribute("ContainmentComparison").startsWith("IgnoreCase"))
            {
                value = value.toLowerCase(Locale.ROOT);
                wanted = wanted.toLowerCase(Locale.ROOT);
            }
            String mode = r.getAttribute("ContainmentMode");
            // FullString is equality, Prefixed is startsWith, any other mode a substring test.
            return mode.equals("FullString") ? value.equals(wanted) : mode.equals("Prefixed") ? value.startsWith(wanted)
                    : value.contains(wanted);
        }
        int c = compare(value, wanted);
        switch (op)
        {
            case "IsEqualTo": return c == 0;
            case "IsNotEqualTo": return c != 0;
            case "IsGreaterThan": return c > 0;
            case "IsGreaterThanOrEqualTo": return c >= 0;
            case "IsLessThan": return c < 0;
            case "IsLessThanOrEqualTo": return c <= 0;
            default: throw new IllegalArgumentException("Restriction not supported: " + op);
        }
    }

    static int compare(String a, String b)
    {
        try
        {
            // Both sides must parse as ISO instants for a date compare; if either fails both are
            // tried as numbers, else compared as strings. Example: "10" against "9" is greater as
            // numbers, though lower as strings.
            return Instant.parse(a).compareTo(Instant.parse(b));
        }
        catch (RuntimeException notDates)
        {
            try
            {
                return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
            }
            catch (NumberFormatException notNumbers)
            {
                return a.compareTo(b);
            }
        }
    }

    /** Property key of an item property element, a FieldURI or an ExtendedFieldURI. */
    static String key(Element e)
    {
        switch (e.getLocalName())
        {
            case "FieldURI":
                String uri = e.getAttribute("FieldURI");
                // Drops the part before the colon: "item:Subject" gives "Subject", the same key
                // put() uses for a t:Subject element.
                return uri.substring(uri.indexOf(':') + 1);
            case "ExtendedProperty":
                return key(child(e, "ExtendedFieldURI"));
            case "ExtendedFieldURI":
                if (e.hasAttribute("PropertyTag"))
                {
                    // PropertyTag may be hex or decimal; both normalize to lower-case hex, so
                    // "0x3001" and "12289" both give "tag:3001".
                    return "tag:" + Integer.toHexString(Integer.decode(e.getAttribute("PropertyTag")));
                }
                // Set id and name or id are concatenated, and absent attributes read as empty
                // strings: DistinguishedPropertySetId="PublicStrings" with PropertyName="X" gives
                // "PublicStrings:X".
                return e.getAttribute("DistinguishedPropertySetId") + e.getAttribute("PropertySetId") + ":"
                        + e.getAttribute("PropertyName") + e.getAttribute("PropertyId");
            default:
                // Other elements, such as an item's own property elements, are keyed by local
                // name.
                return e.getLocalName();
        }
    }

    static String now()
    {
        // Whole seconds keep the text free of fractions, in the UTC form that Instant.parse reads
        // back in compare().
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static List<Element> kids(Element e)
    {
        List<Element> list = new ArrayList<>();
        // A null element gives an empty list, so chains like kids(child(op, ...)) over a missing
        // element just iterate nothing.
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
            {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Element child(Element e, String localName)
    {
        for (Element k : kids(e))
        {
            // Matches by local name alone, whatever the namespace, and the first match wins.
            if (k.getLocalName().equals(localName))
            {
                return k;
            }
        }
        return null;
    }

    static String text(Element e)
    {
        return e == null ? null : e.getTextContent();
    }

    static String esc(String s)
    {
        // & is replaced first so the entities added after it are not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Writes an element of the request again, with the t: prefix for the types namespace. */
    static String xml(Node n)
    {
        if (!(n instanceof Element))
        {
            // Text and CDATA are escaped; comments and other non-element nodes are dropped.
            return n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE
                    ? esc(n.getNodeValue()) : "";
        }
        // Only the types and messages namespaces keep a prefix, t: and m:, matching the envelope's
        // declarations; elements of any other namespace are written unprefixed.
        String name = (T.equals(n.getNamespaceURI()) ? "t:" : M.equals(n.getNamespaceURI()) ? "m:" : "") + n.getLocalName();
        StringBuilder sb = new StringBuilder("<" + name);
        NamedNodeMap attributes = n.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Node a = attributes.item(i);
            // Namespace declarations are skipped because the envelope declares t and m; other
            // attributes are written by local name.
            if (!"xmlns".equals(a.getPrefix()) && !"xmlns".equals(a.getNodeName()))
            {
                sb.append(' ').append(a.getLocalName()).append("=\"").append(esc(a.getNodeValue())).append('"');
            }
        }
        sb.append('>');
        for (Node k = n.getFirstChild(); k != null; k = k.getNextSibling())
        {
            sb.append(xml(k));
        }
        return sb.append("</").append(name).append('>').toString();
    }
}
