/*
 * Base for attachment tasks that holds a connection monitor and fails fast with a NoConnection
 * ServiceException when the device is offline.
 */
package app.sync.attachments;

import network.logging.ConnectionMonitor;
import network.logging.NetworkCallbackHelper;
import app.exchange.service.ServiceException;
import app.gcs2.AppLog;

public abstract class ConnectedTask {
    public final ConnectionMonitor connection;

    public ConnectedTask(ConnectionMonitor connection) {
        this.connection = connection;
    }

    public void checkConnection() throws ServiceException {
                // The monitor is cast to NetworkCallbackHelper, so a ConnectionMonitor of another
                // type makes this throw ClassCastException.
                if (((NetworkCallbackHelper) connection).isConnected()) {
                        return;
                }
                AppLog.logError(this, "No connection!");
                throw new ServiceException(ServiceException.ErrorType.NoConnection);
    }
}
