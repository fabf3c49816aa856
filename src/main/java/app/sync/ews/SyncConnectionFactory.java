/*
 * Picks the Exchange connection to build from the content provider name. The task provider gets
 * TaskFactory and TaskSyncHandler, the note provider gets the note pair, and any other name yields
 * null.
 */
package app.sync.ews;

import android.content.Context;

import app.exchange.service.EwsConnection;
import app.sync2.ConnectionFactory;

public final class SyncConnectionFactory implements ConnectionFactory {

    public Context context;
    public String providerName;

    public SyncConnectionFactory(Context context, String providerName) {
        // The application context is kept instead of the one passed in, so the factory does not
        // hold a shorter-lived context.
        this.context = context.getApplicationContext();
        this.providerName = providerName;
    }

    @Override
    public EwsConnection createConnection() {
        EwsConnection connection = null;
        if ("com.garrobex.gd.task.provider".equals(providerName)) {
            connection = new EwsConnection(context, new TaskFactory(), new TaskSyncHandler(), new SyncContext());
        }
        else if ("com.garrobex.gd.note.provider".equals(providerName)) {
            connection = new EwsConnection(context, new NoteFactory(), new NoteSyncHandler(), new SyncContext());
        }
        return connection;
    }
}
