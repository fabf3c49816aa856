/*
 * Exercises the EWS calls that notes sync depends on, using ews-java-api against a local EWS
 * server that holds one mailbox. startServer creates a new server for each test and stopServer
 * stops it, so no items carry over between tests. connect builds an ExchangeService for Exchange
 * 2010 SP2 with domain credentials, and only the password varies between calls. The sync test
 * moves one sync state forward through create, update and delete and checks the change each sync
 * reports.
 */
package app.exchange.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import exchange.server.EwsStandInServer;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.sync.ChangeType;
import microsoft.exchange.webservices.data.core.enumeration.service.ConflictResolutionMode;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.enumeration.service.SyncFolderItemsScope;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;
import microsoft.exchange.webservices.data.sync.ChangeCollection;
import microsoft.exchange.webservices.data.sync.ItemChange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The EWS requests of notes sync, against the stand-in Exchange server. */
@RunWith(EwsTestRunner.class)
@Config(application = android.app.Application.class)
public class ExchangeSyncTest {
    /**
     * Replaced before each test by startServer.
     */
    private EwsStandInServer server;

    @Before
    public void startServer() throws Exception {
        server = EwsStandInServer.start();
        server.addMailbox("kim@example.com", "right");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ExchangeService connect(String password) throws Exception {
        // The same request version that the attachment tests' exchange() helper uses.
        ExchangeService service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
        service.setUrl(new URI(server.url()));
        // User "kim" in domain "CORP"; only the password "right" that addMailbox registered is
        // accepted.
        service.setCredentials(new WebCredentials("kim", password, "CORP"));
        return service;
    }

    @Test
    public void credentialsAreChecked() throws Exception {
        ExchangeService service = connect("right");
        // The bind makes a round trip, so the server info read next comes from the server's reply;
        // version 15 is expected.
        Folder.bind(service, WellKnownFolderName.Root, PropertySet.IdOnly);
        assertEquals(15, service.getServerInfo().getMajorVersion());
        try {
            // A new service with the wrong password must be refused, and the library's exception
            // message carries the HTTP status, so "(401)" is looked for.
            Folder.bind(connect("wrong"), WellKnownFolderName.Root, PropertySet.IdOnly);
            // fail() throws an AssertionError, which is an Error and not an Exception, so the
            // catch below cannot swallow it.
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("(401)"));
        }
    }

    @Test
    public void noteIsCreatedFoundUpdatedAndDeleted() throws Exception {
        ExchangeService service = connect("right");
        FolderId notes = new FolderId(WellKnownFolderName.Notes);
        PropertySet idAndClass = new PropertySet(BasePropertySet.IdOnly, ItemSchema.ItemClass);
        // A sync with a null state gives the baseline state; later syncs from it report only
        // changes made after this point.
        String state = service.syncFolderItems(notes, idAndClass, null, 200, SyncFolderItemsScope.NormalItems, null).getSyncState();

        EmailMessage note = new EmailMessage(service);
        // The item class IPM.StickyNote makes this EmailMessage a note in the Notes folder.
        note.setItemClass("IPM.StickyNote");
        note.setSubject("Milk");
        note.setBody(MessageBody.getMessageBodyFromText("Buy milk"));
        // The note must be saved before an attachment can be added; update then sends the
        // attachment to the server.
        note.save(notes);
        note.getAttachments().addFileAttachment("list.txt", "eggs".getBytes(StandardCharsets.UTF_8));
        note.update(ConflictResolutionMode.AlwaysOverwrite);

        ChangeCollection<ItemChange> changes = service.syncFolderItems(notes, idAndClass, null, 200, SyncFolderItemsScope.NormalItems, state);
        // Only one change is reported even though the note was saved and then updated, because
        // both happened after the baseline.
        assertEquals(1, changes.getCount());
        assertEquals(ChangeType.Create, changes.getChangeAtIndex(0).getChangeType());
        // Moving the state forward makes the next sync report only the subject change.
        state = changes.getSyncState();

        // get(0) takes the first note whose subject is "Milk", the only one in this mailbox.
        FindItemsResults<Item> found = service.findItems(notes, new SearchFilter.IsEqualTo(ItemSchema.Subject, "Milk"), new ItemView(200));
        Item item = Item.bind(service, found.getItems().get(0).getId());
        item.setSubject("Milk and eggs");
        item.update(ConflictResolutionMode.AutoResolve);
        // A new bind gives the attachment's metadata; load() then fetches its bytes, which must
        // still be "eggs" after the subject update.
        FileAttachment attachment = (FileAttachment) Item.bind(service, item.getId()).getAttachments().getItems().get(0);
        attachment.load();
        assertEquals("eggs", new String(attachment.getContent(), StandardCharsets.UTF_8));
        changes = service.syncFolderItems(notes, idAndClass, null, 200, SyncFolderItemsScope.NormalItems, state);
        // From the state saved after the create, the rename shows up as an Update.
        assertEquals(ChangeType.Update, changes.getChangeAtIndex(0).getChangeType());
        assertEquals("Milk and eggs", Item.bind(service, item.getId()).getSubject());

        // A hard delete, then a sync from the latest state, must report a Delete.
        item.delete(DeleteMode.HardDelete);
        changes = service.syncFolderItems(notes, idAndClass, null, 200, SyncFolderItemsScope.NormalItems, changes.getSyncState());
        assertEquals(ChangeType.Delete, changes.getChangeAtIndex(0).getChangeType());
    }
}
