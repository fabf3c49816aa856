/*
 * Builds the per-test fixture in a fixed order. It starts the server with one mailbox and opens a
 * separate EWS client on that mailbox for seeding and checking the server side. It then resets
 * Application.authorized and signs the app in, which needs the server and mailbox already in
 * place. The other methods read and write notes through the app's content provider or through that
 * client, and stop must run after each test to shut the server down.
 */
package app.core.sync.adapter;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garrobex.account.AccountManager;
import com.garrobex.gd.notes.Phone;

import exchange.server.EwsStandInServer;

import java.net.URI;
import java.util.List;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

import org.robolectric.RuntimeEnvironment;

/**
 * The app started as a user would (launcher, EULA), signed in to a mailbox of the stand-in Exchange
 * server through the app's account code; Phone.sync runs the sync as Android's sync manager does.
 */
final class SyncRig {
    static final String AUTHORITY = "com.garrobex.gd.note.provider";
    /**
     * The provider's notes table; putNote writes here and appHas reads here.
     */
    static final Uri NOTES = Uri.parse("content://" + AUTHORITY + "/note");

    final EwsStandInServer server;
    final ExchangeService mailbox;
    final Activity notesScreen;

    SyncRig() throws Exception {
        server = EwsStandInServer.start();
        // The app signs in with this same address and password; re-adding the address with another
        // password later makes those credentials wrong.
        server.addMailbox("kim@example.com", "right");
        mailbox = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
        mailbox.setUrl(new URI(server.url()));
        // The client uses the same password as the app, but with its own user name and domain, on
        // a connection separate from the app's.
        mailbox.setCredentials(new WebCredentials("kim", "right", "CORP"));
        // Each test is a new process: the Application's once-a-process start work runs again.
        com.solmetro.utils.Application.authorized.set(false);
        notesScreen = Phone.startSignedIn(server, "kim@example.com", "right");
    }

    void stop() {
        server.stop();
    }

    ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    Uri putNote(String subject, String body) {
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        values.put("body", body);
        // Returns the new row's Uri, whose id links attachments to the note.
        return resolver().insert(NOTES, values);
    }

    boolean appHas(String subject) {
        try (Cursor cursor = resolver().query(NOTES, new String[]{"_id"}, "subject = ? AND deleted = 0", new String[]{subject}, null)) {
            // True only for exactly one matching row; no rows, two rows or a null cursor give
            // false.
            return cursor != null && cursor.getCount() == 1;
        }
    }

    EmailMessage serverNote(FolderId folder, String subject, String body) throws Exception {
        EmailMessage note = new EmailMessage(mailbox);
        note.setItemClass("IPM.StickyNote");
        note.setSubject(subject);
        note.setBody(MessageBody.getMessageBodyFromText(body));
        // Saving gives the item its id, which later update calls and getId need.
        note.save(folder);
        return note;
    }

    List<Item> serverFind(String subject) throws Exception {
        // Searches only the Notes folder itself, by exact subject and for at most 10 items, so
        // notes in subfolders are not found.
        return mailbox.findItems(new FolderId(WellKnownFolderName.Notes), new SearchFilter.IsEqualTo(ItemSchema.Subject, subject),
                new ItemView(10)).getItems();
    }

    static Account account() {
        return AccountManager.getAndroidAccount();
    }
}
