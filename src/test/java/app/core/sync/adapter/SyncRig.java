package app.core.sync.adapter;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.garrobex.account.AccountManager;
import com.garrobex.gd.notes.Phone;

import exchange.server.EwsStandInServer;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/**
 * The app started as a user would (launcher, EULA), signed in to a mailbox of the stand-in Exchange
 * server through the app's account code, and the sync run as Android's sync manager runs it: the
 * sync adapter service the manifest declares is bound and told to sync.
 */
final class SyncRig {
    static final String AUTHORITY = "com.garrobex.gd.note.provider";
    static final Uri NOTES = Uri.parse("content://" + AUTHORITY + "/note");

    final EwsStandInServer server;
    final ExchangeService mailbox;

    SyncRig() throws Exception {
        server = EwsStandInServer.start();
        server.addMailbox("kim@example.com", "right");
        mailbox = new ExchangeService(ExchangeVersion.Exchange2010_SP2);
        mailbox.setUrl(new URI(server.url()));
        mailbox.setCredentials(new WebCredentials("kim", "right", "CORP"));
        // Each test is a new process: the Application's once-a-process start work runs again.
        com.solmetro.utils.Application.authorized.set(false);
        Phone.startSignedIn(server, "kim@example.com", "right");
    }

    void stop() {
        server.stop();
    }

    ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Binds the manifest's sync adapter service and runs one sync to its end. */
    SyncResult sync(Bundle extras) throws Exception {
        Intent intent = new Intent("android.content.SyncAdapter").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(intent, 0);
        Class<? extends Service> type = Class.forName(found.get(0).serviceInfo.name).asSubclass(Service.class);
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        CountDownLatch done = new CountDownLatch(1);
        SyncResult[] result = new SyncResult[1];
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
                done.countDown();
            }
        }, AUTHORITY, AccountManager.getAndroidAccount(), extras);
        assertTrue("sync finished", done.await(60, TimeUnit.SECONDS));
        Phone.settle();
        return result[0];
    }

    Uri putNote(String subject, String body) {
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        values.put("body", body);
        return resolver().insert(NOTES, values);
    }

    boolean appHas(String subject) {
        try (Cursor cursor = resolver().query(NOTES, new String[]{"_id"}, "subject = ? AND deleted = 0", new String[]{subject}, null)) {
            return cursor != null && cursor.getCount() == 1;
        }
    }

    EmailMessage serverNote(FolderId folder, String subject, String body) throws Exception {
        EmailMessage note = new EmailMessage(mailbox);
        note.setItemClass("IPM.StickyNote");
        note.setSubject(subject);
        note.setBody(MessageBody.getMessageBodyFromText(body));
        note.save(folder);
        return note;
    }

    List<Item> serverFind(String subject) throws Exception {
        return mailbox.findItems(new FolderId(WellKnownFolderName.Notes), new SearchFilter.IsEqualTo(ItemSchema.Subject, subject),
                new ItemView(10)).getItems();
    }

    static Account account() {
        return AccountManager.getAndroidAccount();
    }
}
